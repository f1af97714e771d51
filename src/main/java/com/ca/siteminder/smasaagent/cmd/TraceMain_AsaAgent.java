/*
 * Supplies the ASA agent variant of the trace analysis entry point: one shared instance, created
 * at class load, installs ASA agent report data and hands out a new ASA agent log reader on each
 * request.
 */
package com.ca.siteminder.smasaagent.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smasaagent.data.TraceReportData_AsaAgentLog;

public class TraceMain_AsaAgent extends SmPolicyTraceMain_Abstract {
	static TraceMain_AsaAgent traceMain = new TraceMain_AsaAgent();
	public static TraceMain_AsaAgent getTraceMain() {
		return traceMain;
	}
	/**
	 * Package-private, so callers outside the package use getTraceMain.
	 */
	TraceMain_AsaAgent() {
		init();
	}
	
	protected void init() {
		traceData = new TraceReportData_AsaAgentLog();
	}
	
	@Override
	public TraceLogReader getBufferedReader() {
		// The reader has no input attached yet and uses the default line format until one is set.
		TraceLogReader_AsaAgentLog traceLineReader = new TraceLogReader_AsaAgentLog();
		return traceLineReader;
	}
	
	@Override
	protected String getReportHeader() {
		String header = "Analysis of Site Minder ASA Agent Trace Log Files";
		return header;
	}
}
