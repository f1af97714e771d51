/*
 * Policy-server variant of the trace analysis entry point, held as one static instance. Its
 * constructor installs the trace data holder, and it also supplies the trace reader and the report
 * header. It reports a server restart whenever the process id seen in trace lines changes.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData_SmTraceLog;

/**
 * Main
 */
public class SmPolicyTraceMain extends SmPolicyTraceMain_Abstract {

	static  SmPolicyTraceMain traceMain = new SmPolicyTraceMain();
	
	/**
	 * Constructor
	 * 
	 */
	public SmPolicyTraceMain() {
		super();
		init();
	}
	
	protected void init() {
		traceData = new TraceReportData_SmTraceLog();
		
	}
	
	public static SmPolicyTraceMain getTraceMain() {
		return traceMain;
	}

	public TraceLogReader getBufferedReader() {
		
		TraceLogReader traceLineReader = new PolicyTraceLogReader();
		return traceLineReader;
	}

	@Override
	protected String getReportHeader() {
		String header = "Analysis of Siteminder Policy Server Trace Files";
		
		return header;
	}

	/**
	 * Process id of the most recent line that carried one.
	 */
	String currentPid = null;

	// A change of process id marks a restart of the policy server
	@Override
	protected boolean checkForLogSpecificLogRestart(SmTraceLine line) {
		String newPid = line.getPid();

		// The first line only records its id and never counts as a restart, and later lines
		// without a process id are ignored.
		if (currentPid == null) {
			currentPid = newPid;
		} else if (newPid != null && !currentPid.equals(newPid)) {
			currentPid = newPid;
			return true;
		}
		return false;
	}
}
