/*
 * Contract for the object that drives trace analysis. It exposes the progress monitor, runtime
 * properties and collected report data, processes trace files, tracks whether data extraction is
 * complete, copies report properties, prints reports and closes a run. It also gives access to the
 * store type and relational connection, supplies trace log readers, manages line filters, and
 * decides indentation and output for each trace line.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public interface SmTraceMainInterface {
	
	// Providing access to the progressMonitor
	//
	public ProgressTracker getProgressMonitor();
	public void setProgressMonitor( ProgressTracker progressMonitor);
	
	//-----------------------------------------
	// Attributes
	//  
	public RuntimeProperties getTraceItemProperties();
	public TraceReportData getTraceData();

	public boolean isHasMilliSecTime();
	
	public void processTraceFiles();

	public boolean isDataExtractComplete();
	
	public void setDataExtractComplete(boolean dataExtractComplete);
	
	// Copy 'key' properties
	public void copyReportPropeties();
	public void copyReportPropeties( File file);
	
	//  Block : making reports.
	//
	public void printReports();

	//  Generate items from the parent items ..
	public void closeRun();
	
	
	/**
	 * Where trace data is kept: in memory, on disk, or in a relational database reached through
	 * getRdb.
	 */
	public enum StoreType  {
		STORETYPE_Memory,
		STORETYPE_Disk,
		STORETYPE_Rdb
	}
	
	
	public void clearPreviousRun();
	
	public StoreType getStoreType ();
	
	public TraceDataDBConnection getRdb();
	
	public TraceLogReader getBufferedReader ();
	public TraceLogReader getBufferedReader ( BufferedReader in, File file );
		
	  public void clearFilters( );
	  public void addFilters( ArrayList<SmLineMatcher> kfilters);

	  public void addFilters2( ArrayList<SmLineMatcher> filters2);
	  
	  public void setFilters( ArrayList<SmLineMatcher> filters);
	  public ArrayList<SmLineMatcher> getFilters();

	  /**
	   * How a trace line moves the output indent level; getNewIndentLevel returns the resulting
	   * level for a line.
	   */
	  public enum IndentChange { Increment, Decrement, Reset, Unchanged};
	  public IndentChange getIndentLevelChange( SmTraceLine traceLine );
	  
	  public int getNewIndentLevel ( SmTraceLine traceLine, int currIndentLevel);
	  
	  /**
	   * Writes one trace line to destOut at the given indent level and returns an int result.
	   */
	  public int writeTrace ( int indentLevel, PrintWriter destOut, SmTraceLine traceLine);
}
