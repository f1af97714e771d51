/*
 * Holds one stats-report run's settings and derives the working and report file paths from them.
 * Each getOrCreate method creates its directory, with parents, when it is missing, and throws
 * RuntimeException if mkdirs fails. The text, PDF, grace-time and properties file getters all go
 * through getOrCreateReportDir, so asking for any of those paths creates the report directory.
 * Report names share a timestamped prefix that is cached until initRun clears it.
 */
package com.ca.siteminder.policystatsanalysis.data;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TraceReportData
{
	File inputDir;
	File outputDir;
	ArrayList<File> traceFiles = new ArrayList<File>();
	File reportDir;
	File mapFile;
	
	/**
	 * Milliseconds, as the grace-time report name shows: the default gives
	 * Exceeded_Grace_Time_of_10000ms.log.
	 */
	int graceTime = 10000;
	long defaultTimeStep = 10000;
	/**
	 * Defaults to true, but buildReportFromDir in the GUI resets it to false each time an input
	 * directory is chosen.
	 */
	boolean splitThreadsIntoFiles = true;

	public boolean isSplitThreadsIntoFiles()
	{
		return splitThreadsIntoFiles;
	}

	public void setSplitThreadsIntoFiles(boolean splitThreadsIntoFiles)
	{
		this.splitThreadsIntoFiles = splitThreadsIntoFiles;
	}

	public File getInputDir()
	{
		return inputDir;
	}
	public void setInputDir(File inputDir)
	{
		this.inputDir = inputDir;
	}
	public File getOutputDir()
	{
		return outputDir;
	}
	public void setOutputDir(File outputDir)
	{
		this.outputDir = outputDir;
	}
	public File getOrCreateOutputDir()
	{
		File dir = getOutputDir();
		if (!dir.exists())
		{
			if (!dir.mkdirs())
				throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}	
	public File getWorkTmpDir()
	{
		return new File(getOutputDir(),"tmp");
	}
	public File getOrCreateWorkTmpDir()
	{
		File dir = getWorkTmpDir();
		if (!dir.exists())
		{
			if (!dir.mkdirs())
				throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}	
	public ArrayList<File> getTraceFiles()
	{
		return traceFiles;
	}
	public void setTraceFiles(ArrayList<File> traceFiles)
	{
		this.traceFiles = traceFiles;
	}
	/**
	 * Joins file names, not paths: /a/x.log and /a/y.log give [x.log, y.log], and an empty list
	 * gives []. A length of 1 means only the bracket has been written so far, so no separator
	 * comes before the first name.
	 */
	public String getTraceFilesAsString() 
	{
		String list = "[";
		for (java.io.File file : traceFiles)
		{
			if (list.length() != 1)
				list += ", ";
			list += file.getName();
		}
		list += "]";
		return list;
	}
	public File getReportDir()
	{
		return reportDir;
	}
	
	public void setReportDir(File reportDir)
	{
		this.reportDir = reportDir;
	}
	
	public File getOrCreateReportDir()
	{
		File dir = getReportDir();
		if (!dir.exists())
		{
			if (!dir.mkdirs())
				throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}
	public File getReportImageDir()
	{
		return new File(getReportDir(),"images");
	}
	public File getOrCreateReportImageDir()
	{
		File dir = getReportImageDir();
		if (!dir.exists())
		{
			if (!dir.mkdirs())
				throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}
	public File getReportLongTransDir()
	{
		return new File(getReportDir(),"longtrans");
	}
	public File getOrCreateReportLongTransDir()
	{
		File dir = getReportLongTransDir();
		if (!dir.exists())
		{
			if (!dir.mkdirs())
				throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}
	
	public File getMapFile()
	{
		return mapFile;
	}
	public void setMapFile(File mapFile)
	{
		this.mapFile = mapFile;
	}
	
	public int getGraceTime()
	{
		return graceTime;
	}
	public void setGraceTime(int graceTime)
	{
		this.graceTime = graceTime;
	}
	
	public long getDefaultTimeStepTime()
	{
		return defaultTimeStep;
	}
	public void setDefaultTimeStep(long defaultTimeStep)
	{
		this.defaultTimeStep = defaultTimeStep;
	}
	
	public File getExceedGraceTimeReportFile()
	{
		File rptFile;
		rptFile = new File(getOrCreateReportDir(),"Exceeded_Grace_Time_of_"+getGraceTime()+"ms.log");
		return rptFile;
	}

	
	static SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd_HHmm");
	/**
	 * Clears the cached prefix so the next getReportNamePrefix call takes a new timestamp instead
	 * of reusing the previous run's.
	 */
	public void initRun()
	{
		reportPrefix = null;
	}
	String reportPrefix=null;
	/**
	 * Built once and cached: the current time as yyyy-MM-dd_HHmm, a dash, then the name of the
	 * report directory's parent. A report directory of /logs/serverA/SMStatsReport yields
	 * <timestamp>-serverA. Creates the report directory as a side effect.
	 */
	public String getReportNamePrefix()
	{
		if (reportPrefix == null)
		{
			File reportDir = getOrCreateReportDir();
			
			File parentDir = reportDir.getParentFile();
			String name = parentDir.getName();
			String datefmt = fmt.format(new Date());
			String prefix = datefmt+"-"+name;
			reportPrefix = prefix;
		}
		return reportPrefix;
	}
	public String XgetReportNamePrefix()
	{
		File reportDir = getOrCreateReportDir();
		File parentDir = reportDir.getParentFile();
		String name = parentDir.getName();
		return name;
	}
	public File getTextTimesLogFile()
	{
		return getTextTimesLogFile(null);
	}

	/**
	 * A null or empty report adds no segment: report PS1 gives <prefix>-PS1-StatsReport.txt,
	 * otherwise the name is <prefix>-StatsReport.txt.
	 */
	public File getTextTimesLogFile(String report)
	{
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null &&  report.length() > 0)
			fileName += "-"+report;
		fileName += "-StatsReport"+".txt";
		File file = new File(reportDir,fileName);
		return file;
	}
	
	public File getPDFReportFile()
	{
		return getPDFReportFile(null);
	}
	public File getPDFReportFile(String report)
	{
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null &&  report.length() > 0)
			fileName += "-"+report;
		fileName += "-StatsReport"+".pdf";
		File file = new File(reportDir,fileName);
		return file;
	}
	public static final String traceItemName = "statsReport.properties";
	/**
	 * Always statsReport.properties.txt in the report directory; the GUI treats its existence as
	 * meaning a local copy is in use.
	 */
	public File getReportPropertiesFile()
	{
		File reportDir = getOrCreateReportDir();
		File file = new File(reportDir,traceItemName+".txt");
		return file;
	}

}
