/*
 * Builds one eagerly created, shared analysis driver for the agent log, whose report data is a
 * TraceReportData_AsaWebLogicAgentLog. getTraceMain returns that single instance.
 * getBufferedReader gives each caller a new log reader of type TraceLogReader_AsaWebLogicAgentLog.
 * getReportHeader supplies the report title.
 */
package com.ca.siteminder.asaweblogic.cmd;

import com.ca.siteminder.asaweblogic.data.TraceReportData_AsaWebLogicAgentLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class TraceMain_AsaWebLogicAgent extends SmPolicyTraceMain_Abstract {
    
    static TraceMain_AsaWebLogicAgent traceMain = new TraceMain_AsaWebLogicAgent();
    
    public static TraceMain_AsaWebLogicAgent getTraceMain() {
        return traceMain;
    }
    
    /**
     * Package-private, so other packages reach the driver through getTraceMain.
     */
    TraceMain_AsaWebLogicAgent() {
        init();
    }

    protected void init() {
        traceData = new TraceReportData_AsaWebLogicAgentLog();
    }

    @Override
    public TraceLogReader getBufferedReader() {
    	// A new reader is returned on each call, with no stream or file attached yet.
    	TraceLogReader_AsaWebLogicAgentLog traceLineReader = new TraceLogReader_AsaWebLogicAgentLog();
        return traceLineReader;
    }

    @Override
    protected String getReportHeader() {
        String header = "Analysis of Site Minder ASA Agent Trace Log Files";
        return header;
    }

}
