/*
 * Swing panel for Secure Proxy Server agent trace analysis. init() sets the heading, takes the
 * shared SpsAgentTraceMain and its trace data, and then calls the inherited init().
 */
package com.ca.siteminder.spsagenttraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.spsagenttraceanalysis.cmd.SpsAgentTraceMain;

public class SpsAgentTraceLogAnalysisMainFrame  
extends TraceLogAnalysisMainPanel_Abstract {
    
    @Override
    protected void init() {
        
        JLabel0.setText( "Siteminder - SPS Agent Trace Log Analysis" );

        traceMain = SpsAgentTraceMain.getTraceMain();
        traceData = traceMain.getTraceData();
        
        super.init();
        
    }
    
}
