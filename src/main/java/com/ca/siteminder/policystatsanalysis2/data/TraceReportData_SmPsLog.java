/*
 * Supplies the SmPs-specific settings for the shared trace report data. These are a new
 * SmPsLogLineReader for each reader request, smps.log as the default log name, and a ten-minute
 * time step. Report files are named from the report directory and prefix. The file name filters
 * and sort order are used to choose and order input files.
 */
package com.ca.siteminder.policystatsanalysis2.data;

import com.ca.siteminder.policystatsanalysis2.cmd.SmPsLogLineReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_SmPsLog extends TraceReportData_Abstract implements TraceReportData {
	public TraceReportData_SmPsLog() {
		setDefaultLogFileName(defaultTraceLogFileName);
	}

	@Override
	public long getDefaultTimeStepTime() { 
		// 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
		return 10 * 60L * 1000L;
	}
	
	
	@Override
	public TraceReportData newInstance() {
		// Each new copy runs the constructor, so it starts with smps.log as its default log file
		// name.
		return new TraceReportData_SmPsLog();
	}

	@Override
	protected TraceLogReader getTraceLogReader_Internal() {
		TraceLogReader traceLineReader = new SmPsLogLineReader();
		return traceLineReader;
	}
	
	
	
	public static String defaultTraceLogFileName = "smps.log";
	
	
	

	public static final String traceItemName = "statsReport.properties";
	
	@Override
	public File getTextTimesLogFile() { return getTextTimesLogFile(null); }
	

	@Override
	public File getTextTimesLogFile(String report) {
		// With prefix P, report "auth" gives P-auth-StatsReport.txt, and a null or empty report
		// gives P-StatsReport.txt. The PDF name below follows the same rule with .pdf.
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0)
			fileName += "-"+report;
		fileName += "-StatsReport.txt";
		File file = new File(reportDir, fileName);
		return file;
	}
	
	@Override
	public File getPDFReportFile() { return getPDFReportFile(null); }
	
	@Override
	public File getPDFReportFile(String report) { 
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0)
			fileName += "-"+report;
		fileName += "-StatsReport.pdf";
		File file = new File(reportDir, fileName);
		return file;
	}
	
	
	@Override
	public String getTraceItemName() { 
		return traceItemName;
	} 
	
	
	@Override
	public File getReportPropertiesFile() { 
		File reportDir = getOrCreateReportDir();
		// The file is named statsReport.properties.txt inside the report directory.
		File file = new File(reportDir, traceItemName+".txt");
		return file;
	}
	
	
	
	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.matches("smps.log"))
			return true;
		if (name.matches("smps_.*.log"))
			return true;
		return false;
	}
	
	@Override
	public Comparator<File> getDefaultFileSortMethod() {
		return SmTraceLine.getSmPsLogFileNameComparator();
	}
	
	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters() { return defaultFileNameFilters; };

	
	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() { return defaultJFileChooserFilters; }
	
	/**
	 * These static lists are filled once when the class loads. Every instance's getters return the
	 * same list objects, so a change made through one instance is seen by all.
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
	 * Accepts only names of the form smps_*.log.
	 */
	static class VersionStampedLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("smps_.*.log"))
				return true;
			return false;
		}
	}
	
	static class BaseLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("smps.log"))
				return true;
			return false;
		}
	}

		
	/**
	 * Directories are always accepted. Files pass when the name ends in .log, or in .log. followed
	 * by digits, such as app.log.3.
	 */
	static class ChooserLogVersionFileFilter extends FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) return true;
			String name = pathname.getName();
			if (name.endsWith(".log"))
				return true;
			if (name.matches(".*\\.log\\.\\d*$"))
				return true;
			return false;
		}
		
		@Override
		public String getDescription() { return "log and log.<n> files"; }
	}

	
	
}
