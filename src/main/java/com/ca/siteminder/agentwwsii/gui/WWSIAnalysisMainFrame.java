/*
 * Configures the shared trace-analysis panel for WWSI logs: it sets the title label, then takes
 * the trace main from SmWWSIStatsMain and that main's trace data, before calling the base init.
 */
package com.ca.siteminder.agentwwsii.gui;

import com.ca.siteminder.agentwwsii.cmd.SmWWSIStatsMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class WWSIAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract {
    
    @Override
    protected void init() {
        JLabel0.setText("Siteminder - WWSI Log Analysis");
        traceMain = SmWWSIStatsMain.getTraceMain();
        traceData = traceMain.getTraceData();
        super.init();
    }
    
}
