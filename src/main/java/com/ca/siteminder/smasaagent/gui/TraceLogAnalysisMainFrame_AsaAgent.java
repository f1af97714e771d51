/*
 * Sets the window title label, then takes the shared ASA trace main object and its report data
 * into the inherited fields before running the superclass init.
 */
package com.ca.siteminder.smasaagent.gui;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.smasaagent.cmd.TraceMain_AsaAgent;

/**
 * SiteMinder ASA log analysis tool GUI -- main panel.
 */
public class TraceLogAnalysisMainFrame_AsaAgent extends TraceLogAnalysisMainPanel_Abstract 
{	
	@Override
	protected void init() {
        JLabel0.setText("Siteminder - SiteMinder ASA Log Analysis");
        traceMain = TraceMain_AsaAgent.getTraceMain();
        traceData = traceMain.getTraceData();

		super.init();
    }
}
