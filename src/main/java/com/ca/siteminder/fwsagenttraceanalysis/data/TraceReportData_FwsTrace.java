/*
 * Defines report data for FWS trace logs. It names FWSTrace.log as the default log, supplies an
 * AgentTraceLogReader for parsing, and places the text, PDF and properties outputs in the report
 * directory under names built from the report prefix. A file is accepted only if its name is
 * FWSTrace.log or fwstrace.log, optionally followed by a numeric rollover suffix. The static name
 * filters split that test into rollover names and base names, and those filter lists are built
 * once and shared by all instances.
 */
package com.ca.siteminder.fwsagenttraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_FwsTrace extends TraceReportData_Abstract implements TraceReportData
{
								// constructors
//--------------------------------------------------------------------------------------------------------
	@Override
	public TraceReportData
	newInstance()	{ return new TraceReportData_FwsTrace(); }

//--------------------------------------------------------------------------------------------------------
	public TraceReportData_FwsTrace()
	{
		super();
		// defaultTraceLogFileName is a static field that is not final, so each new object takes
		// whatever value the field holds when that object is built.
		setDefaultLogFileName(defaultTraceLogFileName);
	}

//--------------------------------------------------------------------------------------------------------

	@Override
	protected TraceLogReader
	getTraceLogReader_Internal()
	{
		AgentTraceLogReader traceLineReader;
		traceLineReader = new AgentTraceLogReader();
		// Returns a new reader on each call, of the same AgentTraceLogReader type that
		// FwsAgentTraceMain.getBufferedReader hands out.
		return traceLineReader;
	}


//--------------------------------------------------------------------------------------------------------
	public static String defaultTraceLogFileName = "FWSTrace.log";
	/**
	 * Also names the properties copy written to the report directory,
	 * fwsAgentTraceItem.properties.txt.
	 */
	public static final String traceItemName = "fwsAgentTraceItem.properties";

	@Override
	public File
	getTextTimesLogFile() 	{ return getTextTimesLogFile(null); }

//--------------------------------------------------------------------------------------------------------
	@Override
	public File
	getTextTimesLogFile(String report) 
	{
        // For example, prefix P with report "users" gives P-users-FwsAgentTransReport.txt, and a
        // null or empty report gives P-FwsAgentTransReport.txt.
        File reportDir = getOrCreateReportDir();
        
        String fileName =  getReportNamePrefix();
        
        if(report != null && report.length()>0)
        {
        	fileName = fileName + "-" + report;
        }
        
        fileName= fileName + "-FwsAgentTransReport.txt";
   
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

        // Builds the same name as getTextTimesLogFile but with .pdf, so the text and PDF outputs
        // for one report differ only by extension.
        File reportDir = getOrCreateReportDir();
        
        String fileName =  getReportNamePrefix();
        
        if(report != null && report.length()>0)
        {
        	fileName = fileName + "-" + report;
        }
        
        fileName = fileName+ "-FwsAgentTransReport.pdf";
           
	    File file = new File( reportDir, fileName );
	    return file;
	    
	}
//--------------------------------------------------------------------------------------------------------
	@Override
	public String
	getTraceItemName() 		{ return traceItemName; }

//--------------------------------------------------------------------------------------------------------
	@Override
	public File
	getReportPropertiesFile()
	{
        File reportDir = getOrCreateReportDir();
        
	    File file = new File( reportDir, traceItemName + ".txt" );
	    return file;
	}
	
//--------------------------------------------------------------------------------------------------------
	@Override
	public boolean	
	isValidFileForThisReader(File file)
	{
		// matches must fit the whole name and is case sensitive. FWSTrace.log, fwstrace.log,
		// FWSTrace.log.3 and fwstrace.log.12 pass, while FwsTrace.log and FWSTrace.log.bak fail. A
		// rollover suffix needs at least one digit.
		String name = file.getName();
		
		if( name.matches("FWSTrace.log") )
			return true;
		else
		if( name.matches("fwstrace.log") )
			return true;
		else
		if( name.matches("FWSTrace.log\\.\\d+") )
			return true;
		else
		if( name.matches("fwstrace.log\\.\\d+") )
			return true;
		else
			return false;
	}

//--------------------------------------------------------------------------------------------------------
	@Override
	public Comparator<File> getDefaultFileSortMethod() { return SmTraceLine.getAgentLogFileNameComparator(); }
	
//--------------------------------------------------------------------------------------------------------

   @Override
   public ArrayList<FilenameFilter>  
   getDefaultFileNameFilters()      { return defaultFileNameFilters; }
 
//--------------------------------------------------------------------------------------------------------
   
   @Override
   public ArrayList<FileFilter>  
   getDefaultJFileChooserFilters()  { return defaultJFileChooserFilters; }

//--------------------------------------------------------------------------------------------------------

	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter>     defaultJFileChooserFilters = new ArrayList<FileFilter>();
	
	static
	{
		 // Together the two name filters accept exactly the names that isValidFileForThisReader
		 // accepts: the first takes the numbered rollovers and the second takes the base names.
		 defaultFileNameFilters.add( new VersionStampedLogNameFilter() );
		 defaultFileNameFilters.add( new BaseLogNameFilter() );
		 
		 // The chooser gets a plain .log filter plus the broader rollover filter; neither one is
		 // limited to FWS names.
		 defaultJFileChooserFilters.add( new ExampleFileFilter("log", "Log Files"));
		 defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
	}

//--------------------------------------------------------------------------------------------------------

   static class VersionStampedLogNameFilter implements FilenameFilter
	{
		
        /**
         * The dir argument is not used; only the numbered rollover forms of the two accepted base
         * names pass.
         */
        @Override
		public boolean 
		accept(File dir, String name) 
		{
        	if( name.matches("FWSTrace.log\\.\\d+") )
        		return true;
        	else
        	if( name.matches("fwstrace.log\\.\\d+") )
        		return true;
        	else
        		return false;
			
		}
	}

   static class BaseLogNameFilter implements FilenameFilter
	{
		
        @Override
		public boolean 
		accept(File dir, String name) 
		{
			if( name.matches("FWSTrace.log") )
				return true;
			else
			if( name.matches("fwstrace.log") )
				return true;
			else
				return false;
		}
	}

//--------------------------------------------------------------------------------------------------------

   static class ChooserLogVersionFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File pathname) 
		{
			// Directories pass so the chooser can navigate. Files pass on a test broader than
			// isValidFileForThisReader: any name ending in .log, or ending in .log. followed by
			// digits only, such as app.log.7. Because \\d* allows zero digits, app.log. also
			// passes.
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			
			if(name.endsWith(".log"))  // xxx.log
				return true;
			else
			if(name.matches(".*\\.log\\.\\d*$"))  // log.<n>
				return true;
			else
				return false;	
		}

		@Override
		public String getDescription() 
		{
			// This text labels the filter in the file chooser's filter list.
			return "log and log.<n> files";
		}
		
	}

   
}
