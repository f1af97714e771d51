/*
 * Contract for trace items: attached to a main trace and parent group, fed lines, told of ticks
 * and log restarts, then closed.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

public interface TraceItem {
	public SmTraceMainInterface getSmTraceMain(); 
	public void setSmTraceMain(SmTraceMainInterface smTraceMain);
	public GroupTraceItem getParentItem();
	public void setParentItem(GroupTraceItem parentItem);
	public void addLine(SmTraceLine msg);
	public void detectedLogRestart(SmTraceLine line);
	public void closeTrace();
	public void limitMemoryUsage();
	public void checkTimeTick(long timestamp);
}
