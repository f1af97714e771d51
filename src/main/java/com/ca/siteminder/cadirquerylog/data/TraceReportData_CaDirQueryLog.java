/*
 * Sets up report data for CA Directory query logs. The constructor sets query.log as the default
 * log name and builds a line format from the query-log reader's default format string, and
 * getTraceLogReader_Internal supplies a fresh query-log reader. The text, PDF and properties
 * outputs all go in the directory from getOrCreateReportDir, named from getReportNamePrefix plus
 * an optional report tag and a fixed suffix. Filter lists are filled once in a static initializer
 * and shared by every instance; they decide which names count as query logs for directory scans
 * and for the file chooser. The line format is carried across init and resets, so a copied or
 * reset instance parses lines the same way.
 */
package com.ca.siteminder.cadirquerylog.data;

import com.ca.siteminder.cadirquerylog.cmd.TraceLogReader_CaDirQueryLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_CaDirQueryLog extends TraceReportData_Abstract implements TraceReportData
{
//--------------------------------------------------------------------------------------------------------

   @Override
   protected boolean  
   isUseDefaultTransItemsPropertyFile() { return true; }

	public TraceReportData_CaDirQueryLog() 
	{ 
		super(); 
		setDefaultLogFileName("query.log");

		// The default format string comes from TraceLogReader_CaDirQueryLog, which ties this line
		// format to the same reader type that getTraceLogReader_Internal returns.
		String fmtStr = TraceLogReader_CaDirQueryLog.default_Format;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildCADirQueryLogFormat( fmtStr );
		this.setTraceLineFmt(fmt);
	}

	@Override
	public void
	init(TraceReportData newData) 
	{
		super.init(newData);	
		
		// Runs after super.init and copies newData's line format, so this instance parses lines
		// with the same format as the source data.
		this.setTraceLineFmt( newData.getTraceLineFmt() );
	}
	
   @Override
   public void
   resetDataForNewFileSelection()
   {
      // The format is saved before the superclass reset and restored after it. Whatever that reset
      // clears, a new file selection keeps the current line format.
      SmTraceLineFmt fmt = this.getTraceLineFmt();
      super.resetDataForNewFileSelection();
      this.setTraceLineFmt(fmt);
   }
	
//--------------------------------------------------------------------------------------------------------
	@Override
	public TraceReportData
	newInstance()	{ return new TraceReportData_CaDirQueryLog(); }

//--------------------------------------------------------------------------------------------------------

        @Override
	protected TraceLogReader
	getTraceLogReader_Internal()
	{
		// A new reader is built on each call, so separate reads share no reader state.
		TraceLogReader_CaDirQueryLog traceLineReader; 
		traceLineReader = new TraceLogReader_CaDirQueryLog(); 
		return traceLineReader;
	}

	@Override
	public File
	getTextTimesLogFile() 	{ return getTextTimesLogFile(null); }

//--------------------------------------------------------------------------------------------------------
	@Override
	public File
	getTextTimesLogFile(String report)
	{
        // For example, prefix P with report "users" gives P-users-CaDirQueryReport.txt. A null or
        // empty report skips the tag and gives P-CaDirQueryReport.txt.
        File reportDir = getOrCreateReportDir();
        
        String fileName =  getReportNamePrefix();
        
        if(report != null && report.length()>0)
        {
        	fileName = fileName + "-" + report;
        }
        
        fileName= fileName + "-CaDirQueryReport.txt";
  
	    File file = new File( reportDir, fileName );
	    return file;
	}

//--------------------------------------------------------------------------------------------------------
	@Override
	public File
	getPDFReportFile()	{ return getPDFReportFile(null); }
	
//--------------------------------------------------------------------------------------------------------
	
	@Override
	public File
	getPDFReportFile(String report)
	{
        // Uses the same naming as getTextTimesLogFile but ends in -CaDirQueryTransReport.pdf, so
        // prefix P with report "users" gives P-users-CaDirQueryTransReport.pdf.
        File reportDir = getOrCreateReportDir();
  
        String fileName =  getReportNamePrefix();
        
        if(report != null && report.length()>0)
        {
        	fileName = fileName + "-" + report;
        }
        
        fileName = fileName+ "-CaDirQueryTransReport.pdf";
	    
	    File file = new File( reportDir, fileName );
	    return file;

	}
	
//--------------------------------------------------------------------------------------------------------
	@Override
	public String
	getTraceItemName() 		{ return traceItemName; }
	
	public static final String traceItemName = "caDirQueryTraceItems.properties";
	   
//--------------------------------------------------------------------------------------------------------
	@Override
	public File
	getReportPropertiesFile()
	{
        File reportDir = getOrCreateReportDir();
        
	    // The .txt is appended to the whole properties name, which gives
	    // caDirQueryTraceItems.properties.txt inside the report directory.
	    File file = new File( reportDir, traceItemName + ".txt" );
	    return file;
	}
	
	
//--------------------------------------------------------------------------------------------------------
	@Override
	public boolean	
	isValidFileForThisReader(File file)
	{
		// Only the name is tested, not the contents or whether the file exists. Names ending in
		// query.log, such as query.log or myquery.log, pass the first test. Rotated names such as
		// dsa_query_12345678.log need the second test, where matches must cover the whole name and
		// \\d{8} requires exactly eight digits.
		String name = file.getName();
		
		if(name.endsWith("query.log"))  // ...query.log
		    return true;
		else
		if(name.matches(".*_query_\\d{8}.log"))  //_query_YYYYMMDD.log
    		return true;
    	else
    		return false;
	}

//--------------------------------------------------------------------------------------------------------
	@Override
	public Comparator<File> getDefaultFileSortMethod() { return SmTraceLine.getAgentLogFileNameComparator(); }
		
	
   @Override
   public ArrayList<FilenameFilter>  
   getDefaultFileNameFilters()      { return defaultFileNameFilters; }
   
   @Override
   public ArrayList<FileFilter>  
   getDefaultJFileChooserFilters()  { return defaultJFileChooserFilters; }
//--------------------------------------------------------------------------------------------------------


	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();

	static ArrayList<FileFilter>  defaultJFileChooserFilters = new ArrayList<FileFilter>();
	
	/**
	 * Runs once at class load. The getters return these same list objects, so every instance
	 * shares them and any change made through a getter is seen by all instances.
	 */
	static
	{
		 defaultFileNameFilters.add( new VersionStampedLogNameFilter() );
		 defaultFileNameFilters.add( new BaseLogNameFilter() );
		 
		 defaultJFileChooserFilters.add( new ExampleFileFilter("log", "Log Files"));
		 defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		 defaultJFileChooserFilters.add( new ChooserStdAgentLogVersionFileFilter() );
	}
	
	/**
	 * Applies the same name test as isValidFileForThisReader; the dir argument is not used.
	 */
	static class VersionStampedLogNameFilter implements FilenameFilter
	{
		@Override
		public boolean 
		accept(File dir, String name) 
		{
			if(name.endsWith("query.log"))  // ...query.log
			    return true;
			else
			if(name.matches(".*_query_\\d{8}.log"))  //_query_YYYYMMDD.log
				return true;
			else
				return false;

		}
	}

	/**
	 * Uses the same test as VersionStampedLogNameFilter, so a name accepted by one is accepted by
	 * the other.
	 */
	static class BaseLogNameFilter implements FilenameFilter
	{
		@Override
		public boolean 
		accept(File dir, String name) 
		{
			if(name.endsWith("query.log"))  // ...query.log
			    return true;
			else
			if(name.matches(".*_query_\\d{8}.log"))  //_query_YYYYMMDD.log
				return true;
			else
				return false;

		}
	}
	
	static class ChooserLogVersionFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File pathname) 
		{
			// Directories are accepted so the chooser can browse into them; files must pass the
			// query-log name test.
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			
			if(name.endsWith("query.log"))  // ...query.log
			    return true;
			else
			if(name.matches(".*_query_\\d{8}.log"))  //_query_YYYYMMDD.log
				return true;
			else
				return false;
		}

		@Override
		public String getDescription() 
		{
			return "_query_YYYYMMDD.log ";
		}
		
	}
	
	
	/**
	 * Accepts exactly the same names as ChooserLogVersionFileFilter and differs only in the
	 * description text it returns.
	 */
	static class ChooserStdAgentLogVersionFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File pathname) 
		{
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			
			if(name.endsWith("query.log"))  // ...query.log
			    return true;
			else
			if(name.matches(".*_query_\\d{8}.log"))  //_query_YYYYMMDD.log
				return true;
			else
				return false;
		}

		@Override
		public String getDescription() 
		{
			return "server.log and .log.YYYY-MM-DD files";
		}
	
	}
}
