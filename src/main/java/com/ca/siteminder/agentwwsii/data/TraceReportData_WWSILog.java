/*
 * Configures report data for WWSI log analysis: it fixes the line format to
 * [DateTimePidTid][Function][Message], supplies WWSILogLineReader as the reader, names report
 * output files inside the report directory, and provides the file-name and chooser filters used
 * when selecting logs. The filter lists are static and shared by every instance.
 */
package com.ca.siteminder.agentwwsii.data;

import com.ca.siteminder.agentwwsii.cmd.WWSILogLineReader;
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

public class TraceReportData_WWSILog extends TraceReportData_Abstract implements TraceReportData {
	static String fmtStr = "[DateTimePidTid][Function][Message]"; 

	/**
	 * Sets the default log name "smps.log" and installs the fixed format up front.
	 */
	public TraceReportData_WWSILog() {
		setDefaultLogFileName(defaultTraceLogFileName);
		SmTraceLineFmt fmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
		setTraceLineFmt(fmt);
	}
	
	@Override
	public void init(TraceReportData newData) {
		super.init(newData);
		// Takes the line format from the other data after the base init has run.
		setTraceLineFmt(newData.getTraceLineFmt());
	}	

	public SmTraceLineFmt getTraceLineFmt() {
		if (traceLineFmt == null) {
			SmTraceLineFmt fmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
			setTraceLineFmt(fmt);
		}
		return traceLineFmt;
	}
	
	@Override
	public TraceReportData newInstance() {
		return new TraceReportData_WWSILog();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		TraceLogReader traceLineReader = new WWSILogLineReader();
		return traceLineReader;
	}

	public static String defaultTraceLogFileName = "smps.log";

	public static final String traceItemName = "wwsiReport.properties";

	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	
	/**
	 * Names the file prefix[-report]-StatsReport.txt: prefix "run" with report "A" gives
	 * "run-A-StatsReport.txt", and a null or empty report gives "run-StatsReport.txt".
	 */
	public File getTextTimesLogFile(String report) {
		File reportDir= getOrCreateReportDir();

		String fileName = getReportNamePrefix();
		if ((report != null) && (report.length() > 0)) fileName += ("-" + report);
		fileName += "-StatsReport.txt";

		File file = new File(reportDir, fileName);
		return file;
	}
	
	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}
	
	/**
	 * Same naming as the text report, with a .pdf suffix.
	 */
	public File getPDFReportFile(String report) {
		File reportDir= getOrCreateReportDir();

		String fileName = getReportNamePrefix();
		if ((report != null) && (report.length() > 0)) fileName += ("-" + report);
		fileName += "-StatsReport.pdf";
		
		File file = new File(reportDir, fileName);
		return file;
	}
	
	public String getTraceItemName() {
		return traceItemName;
	}

	/**
	 * Resolves to "wwsiReport.properties.txt" in the report directory.
	 */
	public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		File file = new File(reportDir, traceItemName + ".txt");
		return file;
	}

	/**
	 * The regex must match the whole name; in "smps_.*.log" the unescaped dot before "log" matches
	 * any character, so both "smps_2.log" and "smps_2xlog" pass.
	 */
	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.matches("smps.log")) return true;
		if (name.matches("smps_.*.log")) return true;
		return false;
	}

	@Override
	public Comparator<File> getDefaultFileSortMethod() {
		return SmTraceLine.getSmPsLogFileNameComparator();
	}

	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters;
	}
	
	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters;
	}

	/**
	 * Filled once by the static block below; the getters return these lists themselves, so a
	 * caller's changes affect every instance.
	 */
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	static {
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
	}

	/**
	 * Accepts rotated trace logs with a numeric suffix such as "FWSTrace.log.3", in the two listed
	 * capitalisations.
	 */
	static class VersionStampedLogNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			if (name.matches("FWSTrace.log\\.\\d+")) return true;
			if (name.matches("fwstrace.log\\.\\d+")) return true;
			return false;
		}
	}

	/**
	 * Accepts the unrotated trace log name in the same two spellings.
	 */
	static class BaseLogNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			if (name.matches("FWSTrace.log")) return true;
			if (name.matches("fwstrace.log")) return true;
			return false;
		}
	}

	static class ChooserLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Directories are accepted so the chooser can still navigate; \d* also admits a bare
			// trailing dot such as "x.log.".
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			if (name.endsWith(".log")) return true;
			if (name.matches(".*\\.log\\.\\d*$")) return true;
			return false;
		}

		@Override
		public String getDescription() {
			return "log and log.<n> files";
		}

	}
}
