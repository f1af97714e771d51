/*
 * Contract for readers that turn trace log files or streams into SmTraceLine objects. A reader is
 * set up with init, given a line format and optional SmLineMatcher filters, and then read with
 * readNext; it counts messages, including those found out of sequence in raw and in buffered
 * reading. Further methods inspect a file without a full read: its format line, first and last
 * lines and timestamps, required attributes, and date ranges across files, and buildReader
 * produces a reader for another source.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public interface TraceLogReader {

	/**
	 * Message counters; the out-of-sequence counts are kept apart for raw reading and for buffered
	 * reading.
	 */
	public int getNumMessages();
	public int incNumMessages();
	public void setNumMessages(int i);
	public int getRawNumMessagesOutOfSequence();
	public void setRawNumMessagesOutOfSequence(int i);
	public int getBufferedNumMessagesOutOfSequence();
	public void setBufferedNumMessagesOutOfSequence(int i);
	public void setFmt(String fmt);
	public void setFmt(SmTraceLineFmt fmt);
	public SmTraceLineFmt getFmt();
	public SmTraceLine readNext();
	public SmTraceLine readNext(BufferedReader stream);
	public SmTraceLine parseLine(String line); 
	public boolean isUsingBuffer();
	public void setUsingBuffer(boolean usingBuffer);
	public void setBufferSize(int bufferSize);
	public int getBufferSize();
	public void init(File file);
	public void init(BufferedReader in);
	public void init(BufferedReader in, File file);
	public boolean isAllowReadMultipleLines();
	public void setAllowReadMultipleLines(boolean allowReadMultipleLines);
	
	/**
	 * Factory methods producing a reader for a further file or stream.
	 */
	public TraceLogReader buildReader(File file);
	public TraceLogReader buildReader(BufferedReader reader);
	public TraceLogReader buildReader(BufferedReader reader, File file);
	public void clearFilters();
	public void addFilters(ArrayList<SmLineMatcher> filters);
	public void setFilters(ArrayList<SmLineMatcher> filters);
	public ArrayList<SmLineMatcher> getFilters();
	public boolean isFilterMatchPatternPlusOne();
	public void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne);
	
	public boolean isLineOfInterest(String line);
	public boolean isFormatLine(String line);
	public boolean isUnderLine(String line);
	
	public boolean checkFileForFmtLine(File file);
	public SmTraceLineFmt getFileFmtLine(File file);
	public void genFmtFromRefFile(File mapFile, File refFile);
	
	public Date getFirstTimeStampFromFile(File file);
	public Date getLastTimeStampFromFile(File file);
	public SmTraceLine getFirstLine(File file);
	public SmTraceLine getLastLine(File file);
	
	public boolean isValidFileForThisReader(File file);
	
	// check readers are reading the right file types. 
	// call boolean isValidFileForThisReader(File file) before generating another reader to read the next file.

	public String checkForReqdAttributes(File file);
	
	// returns error when File invalid
		
	interface CheckTraceFileEventListener {
		public void addWarning(String warning);
		public void addError(String error);
	}
	/**
	 * Listeners passed to the checks below: errors and warnings go to addError and addWarning, and
	 * the range variant also receives a start and end time.
	 */
	interface CheckTraceFileRangeEventListener extends CheckTraceFileEventListener {
		public void addTraceTimeRange(Date startTime, Date endTime);
	}
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener msgLogger);
	public void checkDateRange(ArrayList<File> files, CheckTraceFileRangeEventListener msgLogger);
	
	public boolean checkForPreciseTimeFmtBug(File file);
	
	public void sortFiles(ArrayList<File> files);
	
	public Comparator<File> getTraceLogTimeStampComparator();

	public void close();
}
