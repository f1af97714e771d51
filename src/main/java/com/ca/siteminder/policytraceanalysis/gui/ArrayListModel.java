package com.ca.siteminder.policytraceanalysis.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over the caller's own list. The caller changes the list, then calls fireUpdate so
 * the views follow.
 */
public class ArrayListModel<E> extends AbstractListModel<E> {

	List<E> list = new ArrayList<E>();
	// the size the views were last told of
	int shownSize = 0;

	public void setList(List<E> list) {
		this.list = list;
		fireUpdate();
	}

	public void fireUpdate() {
		int size = list.size();
		if (size < shownSize) {
			fireIntervalRemoved(this, size, shownSize - 1);
		} else if (size > shownSize) {
			fireIntervalAdded(this, shownSize, size - 1);
		}
		shownSize = size;
		if (size > 0) {
			fireContentsChanged(this, 0, size - 1);
		}
	}

	@Override
	public int getSize() {
		return list.size();
	}

	@Override
	public E getElementAt(int index) {
		return list.get(index);
	}
}
