/*
 * Holds the one shared driver for Secure Proxy Server web agent trace analysis, reached through
 * getTraceMain(). Building it fills the inherited trace data with a TraceReportData_SpsTrace, and
 * each reader it hands out parses agent-format trace lines.
 */
package com.ca.siteminder.spsagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;
import com.ca.siteminder.spsagenttraceanalysis.data.TraceReportData_SpsTrace;

public class SpsAgentTraceMain extends SmPolicyTraceMain_Abstract {

	/**
	 * Created when the class loads, before any getTraceMain() call can run.
	 */
	static SpsAgentTraceMain traceMain = new SpsAgentTraceMain();
	
	public static SpsAgentTraceMain getTraceMain() { return traceMain; }
	
	SpsAgentTraceMain() {
		init();
	}
	
    protected void init() {
        
        traceData = new TraceReportData_SpsTrace();
        
    }

    @Override
    public TraceLogReader getBufferedReader() {
    	
    	// A fresh AgentTraceLogReader is built on every call.
    	AgentTraceLogReader traceLineReader = new AgentTraceLogReader();
        
        
    	return traceLineReader;
    }    

    @Override
	protected String getReportHeader() {
		
        String header =
            "Analysis of Siteminder Secure Proxy Server WebAgent Trace Files";
        
		return header;
	}

	
}
