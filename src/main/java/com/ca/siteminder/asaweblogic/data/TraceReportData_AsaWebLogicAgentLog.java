/*
 * Describes how SmWasAz.log agent logs are handled for reports: the default file name, a line
 * format built from the ASA agent reader's default format string, the reader to use, filters for
 * choosing files, and the names of the text, PDF and properties files written to the report
 * directory. The two filter lists are static, so every instance shares them and the getters return
 * those same lists. The trace line format survives init and resetDataForNewFileSelection because
 * it is saved or copied around each superclass call.
 */
package com.ca.siteminder.asaweblogic.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smasaagent.cmd.TraceLogReader_AsaAgentLog;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_AsaWebLogicAgentLog extends TraceReportData_Abstract
		implements TraceReportData
{
	/**
	 * Shared by all instances and returned as is by getDefaultFileNameFilters, so a caller that
	 * changes this list changes it for every instance.
	 */
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();

	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();

	/**
	 * Runs once when the class loads; the order of the adds is the order in which callers see the
	 * filters.
	 */
	static
	{
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());

		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());

	}

	/**
	 * Also the base of the properties file name, which appends .txt to it.
	 */
	public final static String traceItemName = "asaWebLogicTraceItem.properties";

	/**
	 * The format comes from the JBoss server log builder fed with the ASA agent reader's default
	 * format string.
	 */
	public TraceReportData_AsaWebLogicAgentLog()
	{
		setDefaultLogFileName("SmWasAz.log");

		String fmtStr = TraceLogReader_AsaAgentLog.defaultFormat;
		SmTraceLineFmt fmt = SmTraceLineFmt
				.buildJBossServerLogFormat(fmtStr);
		setTraceLineFmt(fmt);

	}

	@Override
	public void init(TraceReportData newData)
	{
		super.init(newData);
		// Copies the other data's format after the superclass init, so the copied format replaces
		// anything the superclass set.
		setTraceLineFmt(newData.getTraceLineFmt());
	}

	public void resetDataForNewFileSelection()
	{
		// Set the trace line format back to what it was
		SmTraceLineFmt fmt = getTraceLineFmt();

		// The superclass reset may change the format, so the value saved above is put back
		// afterwards and a new file selection keeps the format already in use.
		super.resetDataForNewFileSelection();

		setTraceLineFmt(fmt);

	}
	
	public TraceReportData newInstance()
	{
		return new TraceReportData_AsaWebLogicAgentLog();
	}


	@Override
	protected TraceLogReader getTraceLogReader_Internal()
	{
		TraceLogReader_AsaAgentLog traceLineReader = new TraceLogReader_AsaAgentLog();
		return traceLineReader;
	}

	@Override
	public File getTextTimesLogFile()
	{
		return getTextTimesLogFile(null);
	}
	


	@Override
	public File getTextTimesLogFile(String report)
	{
		File reportDir = getOrCreateReportDir();

		String fileName = getReportNamePrefix();

		// With prefix P and report r the name is P-r-AsaWebLogicAgentTransReport.txt; with a null
		// or empty report the report part is left out, giving P-AsaWebLogicAgentTransReport.txt.
		if ((report != null) && (report.length()>0))
			fileName += "-" + report;

		fileName += "-" + "AsaWebLogicAgentTransReport"
				+ ".txt";

		File file = new File(reportDir, fileName);

		return file;
	}

	@Override
	public File getPDFReportFile()
	{
		return getPDFReportFile(null);
	}

	@Override
	public File getPDFReportFile(String report)
	{
		File reportDir = getOrCreateReportDir();

		String fileName = getReportNamePrefix();

		if ((report != null) && (report.length()>0))
			fileName += "-" + report;

		// Named like the text report, but with a .pdf suffix.
		fileName += "-" + "AsaWebLogicAgentTransReport"
				+ ".pdf";

		File file = new File(reportDir, fileName);

		return file;
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName;
	}
	
	
	@Override
	public File getReportPropertiesFile()
	{
		File reportDir = getOrCreateReportDir();
		
		File file = new File(reportDir, traceItemName+".txt");
		
		return file;
	}


	@Override
	public boolean isValidFileForThisReader(File file)
	{
		String name = file.getName();

		// Check for version file log.
		if (name.endsWith("SmWasAz.log"))
			return true;

		// The first check accepts any name ending in SmWasAz.log; rotated names such as
		// SmWasAz.log.3 need this second check, and matches only succeeds when the whole name fits
		// the pattern.
		if (name.matches("SmWasAz.log\\.\\d+"))
			return true;
		
		return false;
	}

	@Override
	public Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getAgentLogFileNameComparator();
	}

	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters()
	{
		return defaultFileNameFilters;
	}

	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters()
	{
		return defaultJFileChooserFilters;
	}

	/**
	 * Accepts the same names as isValidFileForThisReader.
	 */
	static class VersionStampedLogNameFilter implements FilenameFilter
	{

		@Override
		public boolean accept(File dir, String name)
		{
			// Check for version file log.
			if (name.endsWith("SmWasAz.log"))
				return true;

			if (name.matches("SmWasAz.log\\.\\d+"))
				return true;
			
			return false;
		}

	}


	/**
	 * Accepts only names ending in SmWasAz.log, so rotated files such as SmWasAz.log.2 are left
	 * out.
	 */
	static class BaseLogNameFilter implements FilenameFilter
	{

		@Override
		public boolean accept(File dir, String name)
		{
			// Check for version file log.
			if (name.endsWith("SmWasAz.log"))
				return true;

			return false;
		}

	}
	
	/**
	 * Accepts any .log file and numbered rotations such as app.log.7; directories always pass so
	 * the chooser can browse into them.
	 */
	static class ChooserLogVersionFileFilter extends FileFilter
	{

		@Override
		public String getDescription()
		{
			return "log and log.<N> files";
		}
	
		@Override
		public boolean accept(File pathname)
		{
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			
			// Check for version file log.
			if (name.endsWith(".log"))
				return true;

			if (name.matches(".*\\.log\\.\\d+"))
				return true;

			return false;
	
		}
	
	}

	/**
	 * Accepts the same names as VersionStampedLogNameFilter and also lets directories through for
	 * browsing.
	 */
	static class ChooserStdAgentLogVersionFileFilter extends FileFilter
	{

		@Override
		public String getDescription()
		{
			return "server.log and .log.<N> files";
		}
	
		@Override
		public boolean accept(File pathname)
		{
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			
			// Check for version file log.
			if (name.endsWith("SmWasAz.log"))
				return true;

			if (name.matches("SmWasAz.log\\.\\d+"))
				return true;

			return false;
	
		}
	
	}

}
