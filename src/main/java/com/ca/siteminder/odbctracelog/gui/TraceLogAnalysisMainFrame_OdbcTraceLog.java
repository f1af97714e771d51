/*
 * Sets up the Swing panel for ODBC trace log analysis: it titles the label, takes the shared ODBC
 * trace main object and its report data, and only then runs the base init, which sees both already
 * set.
 */
package com.ca.siteminder.odbctracelog.gui;

import com.ca.siteminder.odbctracelog.cmd.OdbcTraceLogTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class TraceLogAnalysisMainFrame_OdbcTraceLog extends TraceLogAnalysisMainPanel_Abstract
{
    @Override
    protected void init()
    {
        JLabel0.setText("ODBC Trace - Log Analysis");
        traceMain = OdbcTraceLogTraceMain.getTraceMain();
        traceData = traceMain.getTraceData();
        super.init();
    }

}
