/*
 * Entry point for WebAgent trace analysis that plugs agent report data and an agent trace reader
 * into the shared trace driver.
 */
package com.ca.siteminder.smagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.data.AgentTraceReportData;

public class SmAgentTraceMain extends SmPolicyTraceMain_Abstract {

    /**
     * Created when the class loads, so getTraceMain returns one instance whose traceData init has
     * already set.
     */
    static SmAgentTraceMain traceMain = new SmAgentTraceMain();

    public static SmAgentTraceMain getTraceMain() {
        return traceMain;
    }

    SmAgentTraceMain() {
        init();
    }
    
    protected void init() {
            traceData = new AgentTraceReportData();
    }

    
    public TraceLogReader getBufferedReader() {
        AgentTraceLogReader traceLineReader = new AgentTraceLogReader();
        return traceLineReader;
    }

    protected String getReportHeader() {
        String header = "Analysis of Siteminder WebAgent Trace Files";
        return header;
    }   
}
