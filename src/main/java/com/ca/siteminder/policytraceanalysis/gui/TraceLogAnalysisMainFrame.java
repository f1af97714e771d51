/*
 * Fills the inherited traceMain and traceData from SmPolicyTraceMain's shared instance, then runs
 * the inherited init, which can then use them.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;

public class TraceLogAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract {

    @Override
    protected void init() {
        traceMain = SmPolicyTraceMain.getTraceMain();
        traceData = traceMain.getTraceData();
        super.init();
    }
}
