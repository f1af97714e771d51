/*
 * Swing panel for SDK trace log analysis. init() sets the heading text, takes the shared
 * SmSDKTraceMain instance and its trace data, and then runs the inherited initialisation.
 */
package com.ca.siteminder.smsdkagent.gui;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.smsdkagent.cmd.SmSDKTraceMain;

public class SmSDKTraceAnalysisMainFrame  extends TraceLogAnalysisMainPanel_Abstract {
	
    @Override
    protected void init() {
        
        JLabel0.setText( "Siteminder - Sm SDK Trace Log Analysis" );

        traceMain = SmSDKTraceMain.getTraceMain();
        traceData = traceMain.getTraceData();
        
        super.init();
        
        
    }
	

}
