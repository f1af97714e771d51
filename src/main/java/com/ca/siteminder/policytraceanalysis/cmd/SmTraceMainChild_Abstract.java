/*
 * Base implementation of SmTraceMainChild that stores the parent item; the transient traceMain
 * field is left out of Java serialization.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

public class SmTraceMainChild_Abstract implements SmTraceMainChild {
	transient SmTraceMainInterface traceMain = null;

	@Override
	public void setSmTraceMain( SmTraceMainInterface traceMain) 
	{
		this.traceMain = traceMain;
	}
	@Override
	public SmTraceMainInterface getSmTraceMain() 
	{
		// Reads from the parent item, not from traceMain, so a parent must be set first.
		return this.parentItem.getSmTraceMain();
	}
	
	GroupTraceItem parentItem = null;

	@Override
	public GroupTraceItem getParentItem() {
		return parentItem;
	}

	@Override
	public void setParentItem( GroupTraceItem parentItem ) {
		this.parentItem = parentItem;
	}
	
}
