package com.ca.siteminder.policytraceanalysis.gui;

import javax.swing.JComponent;

/**
 * Gives the focus back to a component, run later on the event thread.
 */
public class FocusGrabber implements Runnable {

	JComponent component;

	public FocusGrabber(JComponent component) {
		this.component = component;
	}

	public void run() {
		component.requestFocusInWindow();
	}
}
