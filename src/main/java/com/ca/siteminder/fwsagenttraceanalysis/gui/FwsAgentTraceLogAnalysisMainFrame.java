/*
 * Sets up the shared trace-analysis panel for FWS agent logs by giving it a title and binding the
 * singleton trace runner and its report data.
 */
package com.ca.siteminder.fwsagenttraceanalysis.gui;

import com.ca.siteminder.fwsagenttraceanalysis.cmd.FwsAgentTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class FwsAgentTraceLogAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract 
{	
	@Override
	protected void init() 
	{ 
		JLabel0.setText( "Siteminder - FWS Agent Trace Log Analysis" );
		traceMain = FwsAgentTraceMain.getTraceMain();
		traceData = traceMain.getTraceData();
		// The base setup runs last, after the title and both fields are set.
		super.init();
	}

}
