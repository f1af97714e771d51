/*
 * Panel for the ASA WebLogic log analysis: it sets its title, then takes the shared trace main and
 * that object's trace data so both fields are set before the superclass init runs.
 */
package com.ca.siteminder.asaweblogic.gui;

import com.ca.siteminder.asaweblogic.cmd.TraceMain_AsaWebLogicAgent;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class TraceLogAnalysisMainFrame_AsaWebLogicAgent extends TraceLogAnalysisMainPanel_Abstract
{

	@Override
	protected void init()
	{
		JLabel0.setText("Siteminder - SiteMinder ASA WebLogic Log Analysis");
		traceMain = TraceMain_AsaWebLogicAgent.getTraceMain();
		traceData = traceMain.getTraceData();

        super.init();
	}
	
}
