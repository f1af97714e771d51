/*
 * Sets up the policy-trace command for SmPs log files. One instance is created when the class
 * loads and is handed out by getTraceMain. Its constructor installs a TraceReportData_SmPsLog, and
 * both the line reader and the report header come from that setup.
 */
package com.ca.siteminder.policystatsanalysis2.cmd;

import com.ca.siteminder.policystatsanalysis2.data.TraceReportData_SmPsLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class SmPolicyStatsMain extends SmPolicyTraceMain_Abstract {
	static SmPolicyStatsMain traceMain = new SmPolicyStatsMain();
	
	public static SmPolicyStatsMain getTraceMain() { return traceMain;  }

	SmPolicyStatsMain(){
		init();
	}
	
	protected void init() { 
		traceData = new TraceReportData_SmPsLog();
		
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
