package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.filechooser.FileFilter;

//  Interface to define the base functions for providing the information about an sm trace file
//  and the state of its analysis.
public interface TraceReportData  {

	/*
	 * Accessing the current trace data and creating copies of it
	 */
	public TraceReportData newInstance();
	//create a new object like this one

	public void init(TraceReportData td);
	//initialize this object from the object passed in


	/*
	 * The collection of methods dealing with reading information about the current sm trace file.
	 */
	public TraceLogReader getTraceLogReader();
	//return the TraceLogReader for this data.

	public TraceLogReader getTraceLogIndentFmtReader();
	//return the reader for the indent format of this data.

	public String getTraceItemName();
	//Get the name of this trace item


	/*
	 * The collection of methods for tracking the state of this object when processing data.
	 */
	public static enum AnalysisState {
		//The various processing steps when analyzing this data

		//these states are a user selecting files
		ANALYSIS_Start,
		ANALYSIS_FilesSelected,

		/**
		 * Enum declaration order fixes ordinal() and compareTo(). Inserting a state between
		 * existing ones shifts the ordinals of every state after it.
		 */
		ANALYSIS_FmtLineFound,
		ANALYSIS_FilesChecked,

		ANALYSIS_ExtractRun,
		/**
		 * Declared last, so this state has the highest ordinal of the enum.
		 */
		ANALYSIS_ReportGenerated

	}//endanalysis state

	/**
	 * This is the broader reset. resetDataForNewFileSelection only clears what marks files as
	 * selected.
	 */
	public void resetData();
	//get ready to start over

	public void resetDataForNewFileSelection();
	//reset all the settings that show a file is selected so a new set can be entered

	public abstract AnalysisState getAnalysisState();
	//get the current state of this analysis report

	public abstract boolean changeAnalysisState(AnalysisState expState,AnalysisState newState);
	//change the ANALYSIS state to the new state if and only
	//if the current state is the same as the expected state
	//return true if the state changed

	public abstract void setAnalysisState(AnalysisState newState);
	//change the state

	public boolean isSplitThreadsIntoFiles();
	public void setSplitThreadsIntoFiles(boolean doit);
	//should we split the trace into per-thread files?

	/*
	 * A collection of methods returning the various directories we can use in processing
	 */
	public File getInputDir();
	public void setInputDir(File dir);
	//input traces can be selected from anywhere, but this is where we start looking

	public File getOutputDir();
	public void setOutputDir(File dir);
	/**
	 * This pairs with getOutputDir. The getOrCreate form is the one whose name promises the
	 * directory will exist on return.
	 */
	public File getOrCreateOutputDir();
	//the directory to place our output files

	public File getWorkTmpDir();
	public File getOrCreateWorkTmpDir();
	//the directory to place any temporary work files we need

	public ArrayList<File> getTraceFiles();
	//return the traceFiles selected for this run
	public void setTraceFiles(ArrayList<File> traceFiles);
	//set multiple trace files for report generation
	public String getTraceFilesAsString();
	//return the trace files as a string list for display purposes

	public File getReportDir();
	public void setReportDir(File name);
	public File getOrCreateReportDir();
	//the directory to place generated reports into

	public File getReportImageDir();
	public File getOrCreateReportImageDir();
	//the directory to place images from the reports into

	public File getReportLongTransDir();
	public File getOrCreateReportLongTransDir();
	//the directory to place "long" transaction information into


	/*
	 * A collection of methods supporting the selection or use of a reference file
	 * for use to setup the formatting lines
	 */
	public File getMapFile();
	public void setMapFile(File mapFile);
	//this is the currently selected file for seeding the formats for processing tracelogs
	public void genFmtFromRefFile(File refFile);
	//read the format info from the given file (if any)

	public SmTraceLineFmt getTraceLineFmt();
	public void setTraceLineFmt(SmTraceLineFmt sltf);
	//The SmTraceLineFmt is the parsing for a tracelog line in this reader
	public SmTraceLineFmt getTraceIndentLineFmt();
	public void setTraceIndentLineFmt(SmTraceLineFmt sltf);
	/**
	 * This overload takes a raw entry string rather than an already built SmTraceLineFmt.
	 */
	public void setTraceIndentLineFmt(String tweakEntry);
	//the SmTraceLineFmt used to parse the indenting message form

	public abstract int getGraceTime();
	/**
	 * Grace time is in milliseconds.
	 */
	public abstract void setGraceTime(int millisec);
	//the grace time in milliseconds

	public abstract long getTimeStepTime();
	/**
	 * The time step is in milliseconds and held as a long, unlike the grace time, which is an int
	 * in seconds. A 5 second step is setTimeStep(5000), while a 5 second grace time is
	 * setGraceTime(5).
	 */
	public abstract void setTimeStep(long millisec);
	//this is the time interval to use between joining continuous long transaction events

	public abstract long getDefaultTimeStepTime();
	//this is the default length for the interval time


	/*
	 * A collection of methods supporting report file names
	 */
	public File getExceedGraceTimeReportFile() ;
	//get the file for the report of the events exceeding the grace time

	public File getTextTimesLogFile();
	public File getTextTimesLogFile(String name);
	//get the file for the timing log

	public File getPDFReportFile();
	public File getPDFReportFile(String name);
	//get the pdf report file to generate

	public File getReportPropertiesFile();
	//the file used to store persistent properties of this report's processing

	/*
	 * A collection of methods providing defaults and information about the underlying file that might
	 * differ per file reader*/
	public String getDefaultLogFileName();
	public boolean isValidFileForThisReader(File f);
	//does this file look valid for this reader
	public Comparator<File> getDefaultFileSortMethod();
	//the order to look at files in
	public ArrayList<FilenameFilter> getDefaultFileNameFilters();
	//the default filters for file names
	public ArrayList<FileFilter> getDefaultJFileChooserFilters();
	//the default filters for a file chooser

	public void initRun();
	//this is called before running a long process, once the settings have been set up

	/*
	 * Basic persistent data
	 */
	public RuntimeProperties getTraceItemProperties();
	//return the properties that help store the state for this report


	/*
	 * Selecting which types of report data to generate
	 */
	public void setReportOptions(String stringInd, boolean bool);
	//this turns on and off which of the optional information should be reported on

	public SimpleDateFormat getMainTimeFormat();
	/**
	 * SimpleDateFormat instances are not synchronized. Threads formatting or parsing with a shared
	 * returned instance need their own copy or external locking.
	 */
	public SimpleDateFormat getTimeFormat();
	//conventions for formatting a date

	public Date getTraceStartTime();
	public Date getTraceEndTime();
	// get the overall start and end times for the file
	public Date getSelectStartTime();
	public Date getSelectEndTime();
	// the start and end times selected from this file
	public void setSelectStartTime(Date time);
	public void setSelectEndTime(Date time);

	/**
	 * These set the overall bounds of the trace. The selected start and end times are held
	 * separately.
	 */
	public void setTraceStartTime(Date time);
	public void setTraceEndTime(Date time);



	//Get any personal notes
	public String getUserNote();
	public void setUserNote(String note);
}
