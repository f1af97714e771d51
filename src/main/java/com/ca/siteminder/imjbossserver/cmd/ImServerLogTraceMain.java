/*
 * Acts as the single shared runner for analysing Identity Minder server logs: it holds IM-specific
 * report data, hands out a new server.log reader for each request and supplies the report title
 * used by the base runner.
 */
package com.ca.siteminder.imjbossserver.cmd;

import com.ca.siteminder.imjbossserver.data.TraceReportData_ImServerLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class ImServerLogTraceMain extends SmPolicyTraceMain_Abstract 
{
	/**
	 * The instance is created when the class loads, so getTraceMain never returns null.
	 */
	static ImServerLogTraceMain traceMain = new ImServerLogTraceMain();  
 
	public static ImServerLogTraceMain getTraceMain() 
	{
		return traceMain;
	}

	/**
	 * Constructor - Singleton class so create only once.
	 */
	ImServerLogTraceMain() 
	{
		init();
	}
	
	protected void init() 
	{
		traceData = new TraceReportData_ImServerLog();
	}
	
	@Override
	public TraceLogReader getBufferedReader() 
	{
		// Each call returns a new, unopened reader that parses JBoss server.log entries.
		TraceLogReader_IMServerLog traceLineReader = new TraceLogReader_IMServerLog();
		return traceLineReader;
	}

	@Override
	protected String getReportHeader() 
	{
		String header = "Analysis of Identity Minder Server Trace Log Files";
		return header;		
	}

}
