/*
 * Contract for objects linked to an SmTraceMainInterface and to a parent GroupTraceItem.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

public interface SmTraceMainChild {
	public void setSmTraceMain(SmTraceMainInterface smTraceMain);
	public SmTraceMainInterface getSmTraceMain();
	
	public GroupTraceItem getParentItem();
	public void setParentItem(GroupTraceItem parentItem);
	
}
