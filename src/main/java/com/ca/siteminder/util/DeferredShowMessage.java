package com.ca.siteminder.util;

import java.awt.Component;

/**
 * Runnable that shows a message in the frame of the given parent component.
 */
class DeferredShowMessage implements Runnable {
    
    Component parent = null;
    String msg = null;
    
    public DeferredShowMessage( Component parent, String msg ) {
        this.parent = parent;
        this.msg = msg;
    }
    
    /**
     * The parent's frame is looked up when this runs, not when it is constructed.
     */
    public void run() {
		GuiUtil.showMessage( GuiUtil.getParentFrame( parent ), msg );
    }
}
