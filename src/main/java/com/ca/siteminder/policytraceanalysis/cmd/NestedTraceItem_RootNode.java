/*
 * Root of the nested item tree, named MAIN. Its group tag id is just that name, which ends the
 * colon path. It stores the trace main without passing it to children.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

public class NestedTraceItem_RootNode extends NestedTraceItem
{

	NestedTraceItem_RootNode() 
	{
		super("MAIN");
	}


	public String getGroupTagId()
	{
		return  getItemName();
	}

	
	transient SmTraceMainInterface traceMain = null;
	
	@Override 
	public void setSmTraceMain(SmTraceMainInterface traceMain)
	{
		this.traceMain = traceMain;
	}
	
	@Override 
	public SmTraceMainInterface getSmTraceMain()
	{
		return traceMain;
	}


}
