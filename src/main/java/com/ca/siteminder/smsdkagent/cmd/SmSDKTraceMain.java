package com.ca.siteminder.smsdkagent.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smsdkagent.data.TraceReportData_SmSDKLog;

public class SmSDKTraceMain extends SmPolicyTraceMain_Abstract  
{	
    /**
     * Eager singleton, created when the class loads; the constructor is package-private.
     */
    static SmSDKTraceMain traceMain = new SmSDKTraceMain();
    
    public static SmSDKTraceMain getTraceMain() {return traceMain;}

    SmSDKTraceMain() { 
        super();
        // Sets traceData to the SDK log data for this run.
        init();
    }
    
    protected void init() {
        traceData = new TraceReportData_SmSDKLog();
    }
    
    /**
     * Obtain a TraceLogReader for the log file selected for this run.
     * @return the trace log reader provided by the trace data.
     */
    @Override
    public TraceLogReader getBufferedReader() {
        // The reader comes from traceData, so it always follows the trace data currently set.
        TraceLogReader traceLineReader = traceData.getTraceLogReader();
        return traceLineReader;
    }

	@Override
	protected String getReportHeader() { return ("Analysis of Siteminder SDK Agent Trace Log Files");}
}
