/*
 * Holds one shared instance of the trace-analysis entry point set up for WWSI logs: the
 * constructor calls init, which installs a TraceReportData_WWSILog, and that data object supplies
 * the line reader.
 */
package com.ca.siteminder.agentwwsii.cmd;

import com.ca.siteminder.agentwwsii.data.TraceReportData_WWSILog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class SmWWSIStatsMain extends SmPolicyTraceMain_Abstract {
    /**
     * Built eagerly when the class loads and handed out by getTraceMain.
     */
    static SmWWSIStatsMain traceMain = new SmWWSIStatsMain();

    public static SmWWSIStatsMain getTraceMain() {
        return traceMain;
    }

    SmWWSIStatsMain() {
        init();
    }

    protected void init() {
        traceData = new TraceReportData_WWSILog();
    }

    @Override
    public TraceLogReader getBufferedReader() {
        TraceLogReader traceLineReader = traceData.getTraceLogReader();
        return traceLineReader;
    }

    @Override
    protected String getReportHeader() {
        String header = "Analysis of Siteminder Policy Server SmPs Log Files";
        return header;
    }
}
