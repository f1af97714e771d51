/*
 * Entry point for analysing CA Directory query logs. A single instance is created when the class
 * loads, its constructor calls init to set TraceReportData_CaDirQueryLog as the trace data, and
 * getBufferedReader hands out a new query log reader on every call.
 */
package com.ca.siteminder.cadirquerylog.cmd;

import com.ca.siteminder.cadirquerylog.data.TraceReportData_CaDirQueryLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class CaDirQueryLogTraceMain extends SmPolicyTraceMain_Abstract
{
	//
	// ---------- Main --------------
	// 

	static CaDirQueryLogTraceMain traceMain = new CaDirQueryLogTraceMain();
	
	public static CaDirQueryLogTraceMain getTraceMain()
	{
		return traceMain;
	}

	//
	// ---------- Constructor --------------
	// 
	
	CaDirQueryLogTraceMain()
	{
        init();
	}
	
	//
	// ---------- init --------------
	// 
	
	protected void init() 
	{
		traceData = new TraceReportData_CaDirQueryLog();
	}
	
	//
	// ---------- getBufferedReader --------------
	// 
	
	public TraceLogReader getBufferedReader()
	{
		// A fresh reader on each call, so readers never share their buffered list or format.
		TraceLogReader_CaDirQueryLog traceLineReader = new TraceLogReader_CaDirQueryLog();
		return traceLineReader;
	}

	//
	// ---------- getReportHeader --------------
	// 
	
	protected String getReportHeader()
	{
		String header = "Analysis of CA Directory Query Log Files";
		
		return header;
	}
		
}
