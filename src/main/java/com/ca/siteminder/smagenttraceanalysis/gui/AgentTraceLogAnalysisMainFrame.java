/*
 * Sets up the shared trace-analysis panel for agent trace logs: it sets the title label, then
 * takes the agent trace main singleton and its data before the base class init runs.
 */
package com.ca.siteminder.smagenttraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.SmAgentTraceMain;

public class AgentTraceLogAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract
{

    @Override
    protected void init()
    {
        JLabel0.setText("Siteminder - Agent Trace Log Analysis");
        traceMain = SmAgentTraceMain.getTraceMain();
        traceData = traceMain.getTraceData();

        super.init();
    }

}
