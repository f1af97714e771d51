/*
 * Replaces each File value with its bare name and then lets the default renderer draw it, so
 * selection and focus colours stay as usual.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a file in a list by its name alone.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Any other value, including null, goes to the default renderer unchanged.
		if (value instanceof File) {
			value = ((File) value).getName();
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
