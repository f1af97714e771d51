/*
 * Describes how access log files are read and reported. The constructor sets a default log name
 * and a line format built from the reader's default format string, and
 * `getTraceLogReader_Internal` supplies a matching reader. The text, PDF and properties report
 * files all go in the directory from `getOrCreateReportDir`. Their names start with
 * `getReportNamePrefix`. File selection uses static filter lists that are filled once, in the
 * static initializer, and shared by every instance. The name checks accept names ending in
 * "access" or names that end in "access_" plus eight digits.
 */
package com.ca.siteminder.oracleldapaccesslog.data;

import com.ca.siteminder.oracleldapaccesslog.cmd.TraceLogReader_OracleLdapAccessLog;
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

public class TraceReportData_OracleLdapAccessLog extends TraceReportData_Abstract 
 	implements TraceReportData {
		
	/**
	 * Trace item property file name; it is also the base of the report properties file name,
	 * giving "oracleLdapAccessTraceItems.properties.txt".
	 */
	public static final String traceItemName = "oracleLdapAccessTraceItems.properties";

	@Override
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}

	/**
	 * Every instance starts with the default access log format, including those made by
	 * `newInstance`.
	 */
	public TraceReportData_OracleLdapAccessLog() {
		setDefaultLogFileName("access");
		String fmtStr = TraceLogReader_OracleLdapAccessLog.default_Format;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildOracleLdapAccessLogFormat(fmtStr);
		setTraceLineFmt(fmt);
	}

	@Override
	public void init(TraceReportData newData) {
		super.init(newData);
		// The line format is taken from `newData` too, so this object parses lines the same way as
		// the source.
		setTraceLineFmt(newData.getTraceLineFmt());
	}
	
	@Override
	public void resetDataForNewFileSelection() {
		// The format is saved before the base reset and restored after it, so a new file selection
		// keeps the current format whatever the base reset does.
		SmTraceLineFmt fmt = getTraceLineFmt();
		super.resetDataForNewFileSelection();
		setTraceLineFmt(fmt);
	}
	
	@Override
	public TraceReportData newInstance() {
		return new TraceReportData_OracleLdapAccessLog();
	}

	
	@Override
	protected TraceLogReader getTraceLogReader_Internal()
	{
		// A new reader is built on each call; no reader is kept between calls.
		TraceLogReader_OracleLdapAccessLog traceLineReader = new TraceLogReader_OracleLdapAccessLog();
		
		return traceLineReader;
	}

	@Override
	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	
	@Override
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();
		// Example: prefix "run1" with report "errors" gives
		// "run1-errors-OracleLdapAccessReport.txt". A null or empty report gives
		// "run1-OracleLdapAccessReport.txt".
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0)
		{
			fileName = fileName + "-" + report;
		}
		fileName = fileName + "-OracleLdapAccessReport.txt";
		File file = new File(reportDir,fileName);
		return file;
	}


	@Override
	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}
	
	
	@Override
	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();
		// Builds the name the same way as the text report, but with a ".pdf" ending.
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0)
		{
			fileName = fileName + "-" + report;
		}
		fileName = fileName + "-OracleLdapAccessReport.pdf";
		File file = new File(reportDir,fileName);
		return file;
	}

	@Override
	public String getTraceItemName() {
		return traceItemName;
	}

	@Override
	public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		File file = new File(reportDir,traceItemName + ".txt");
		return file;
	}

	@Override
	public boolean isValidFileForThisReader(File file)
	{
		String name = file.getName();
		// The whole name must match here; as in the name filters below, any prefix is allowed
		// before "access_" plus eight digits.
		if (name.endsWith("access")) //!!! should be a lot stricter otherwise it loads any file!!!
			return true;
		// For example, "ldap_access_12345678" is accepted, while "access_1234567" (seven digits)
		// and "access_12345678.gz" are rejected.
		if (name.matches(".*access_\\d{8}"))
			return true;
		return false;
	}

	@Override
	public Comparator<File> getDefaultFileSortMethod() {
		// Files are ordered with the same name comparator used for agent log files.
		return SmTraceLine.getAgentLogFileNameComparator();
	}


	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return TraceReportData_OracleLdapAccessLog.defaultFileNameFilters;
	}

	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return TraceReportData_OracleLdapAccessLog.defaultJFileChooserFilters;
	}

	
	// ==== storage for default file name filter stuff
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	/**
	 * Both lists are static and are returned directly by the getters, so one shared list serves
	 * every instance.
	 */
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	static {
		// The two name filters apply the same test as `isValidFileForThisReader`.
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());
		// The chooser gets three filters: a plain ".log" extension filter, the access name filter
		// and the query log filter.
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
	}
	

	
	// Ends with access, or is an access file with a date postfix
	static class VersionStampedLogNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith("access")) //!!! should be a lot stricter otherwise it loads any file!!!
				return true;
			if (name.matches(".*access_\\d{8}"))
				return true;
			
			return false;
		}
	};

	static class BaseLogNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith("access")) //!!! should be a lot stricter otherwise it loads any file!!!
				return true;
			if (name.matches(".*access_\\d{8}"))
				return true;
			return false;
		}
	};
	
	// Ends with access, or is an access file with a date postfix
	static class ChooserLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Directories are always accepted so the chooser can still navigate into them.
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			if (name.endsWith("access")) //!!! should be a lot stricter otherwise it loads any file!!!
				return true;
			if (name.matches(".*access_\\d{8}"))
				return true;
			return false;
		}

		public String getDescription() {
			return "access_YYYYMMDD ";
		}

	}

	// Query log, or query log with a date postfix
	static class ChooserStdAgentLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			if (name.endsWith("query.log")) //!!! should be a lot stricter otherwise it loads any file!!!
				return true;
			// For example, "ldap_query_12345678.log" is accepted, as is any name ending in
			// "query.log".
			if (name.matches(".*_query_\\d{8}.log"))
				return true;
			return false;
		}

		public String getDescription() {
			return "server.log and .log.YYYY-MM-DD files";
		}
	}
}
