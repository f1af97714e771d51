/*
 * Scans one or more trace log files into time-bucketed counters, then renders those counters as
 * PDF and text reports. processTraceFiles runs initProcess and reads each file line by line
 * through a filtering TraceLogReader. Each line inside the selected time window is written to a
 * per-thread file, all counters are advanced to its time tick (a gap is filled with blank ticks),
 * and the line is then given to every trace item; finishProcess closes files and commits storage.
 * All counters, trace items and calculators hang off one lazily built root node, which closeRun
 * drops, so each run rebuilds it from the ActiveTransCountItems and ActiveCountItems properties.
 * Storage is memory, disk or an embedded Derby database chosen once from Config, and the root can
 * be saved to a gzip file and restored so reports can be printed without rescanning.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.TextReportWriter;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.CountFilterReader;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class SmPolicyTraceMain_Abstract  implements SmTraceMainInterface
{
	
	 /**
	  * Static initialisers run in source order, so this block runs before the logger field below
	  * is set and a local log4j.properties is applied before the first Logger is obtained.
	  */
	 static
	 {
		 initLog4j();
	 }

	/**
	 * The file name is relative, so it is looked up in the process working directory. When the
	 * file is absent, log4j is left as it was and no error is raised.
	 */
	public static void initLog4j()
	{
		String log4jfile = "log4j.properties";
		File file = new File(log4jfile);
		if(file.exists())
		{
			PropertyConfigurator.configure(log4jfile);
		}
	}

	
	 /**
	  * Shared by every instance and registered under the SmPolicyTraceMain class rather than this
	  * abstract class.
	  */
	 static Logger logger = Logger.getLogger(SmPolicyTraceMain.class);

	 /**
	  * Line filters handed to each TraceLogReader by getBufferedReader. initQuickScanFilter
	  * replaces the whole set when the quick-scan feature is enabled.
	  */
	 ArrayList<SmLineMatcher> filterItemPatterns = new  ArrayList<SmLineMatcher>();
	 boolean					filterMatchPatternPlusOne = true;
	 
	 /**
	  * Patterns that mark a log restart. The list stays empty unless DetectLogRestart_Enabled is
	  * true, and checkForLogRestart tests every line the reader returns against it.
	  */
	 ArrayList<SmLineMatcher> logRestartMatchList = new  ArrayList<SmLineMatcher>();
	 
	 boolean					dataExtractComplete = false;
	 
	 
    protected	TraceReportData		traceData = null;
    protected   ProgressTracker progressTracker = null;
    
    /**
     * Counting reader for the file being read. processTraceFile adds its count to totalBytesRead,
     * so the progress bar also moves within a file and not only between files.
     */
    CountFilterReader countreader = null;
    
    /**
     * Sum of the lengths of the files already finished. Together with the counting reader it gives
     * the progress value, whose limit initProcess sets to the total length of all trace files.
     */
    long			   totalBytesRead = 0l;
    long			   scaleSize = 1l;
    /**
     * Run totals built from each file's reader after it closes and printed by finishProcess;
     * closeRun sets them back to zero.
     */
    int					totalNumLines = 0;
    int                 totalRawOutOfSeq = 0;
    int                 totalBufferedOutOfSeq = 0;
    
    /**
     * isFirstLine makes processTraceLine take the millisecond flag from the first line only.
     * lastLine is the previous in-window line and lets checkTraceTimeTick measure gaps; it carries
     * over between files, so a gap between two files is filled as well.
     */
    boolean		isFirstLine = true;
    SmTraceLine       lastLine = null;
    static final long ONE_SEC_IN_MS = 1000l;

    /**
     * Cached LineCount_Count counter. initProcess clears it because the root node that holds the
     * counter is rebuilt for each run.
     */
    CountCalculator lineCounter = null;
    /**
     * Formats status and gap messages as day, abbreviated month name, year and 24-hour time to the
     * second.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    
    /**
     * Wall-clock time before which status messages are not refreshed. It is set to now plus one
     * second after each update, and setting it to zero forces an immediate update.
     */
    long			nextStatusUpdateTime = 0l;
    
	/**
	 * True while checkTraceTimeTick inserts blank ticks for a gap. checkFreeMemory then checks
	 * every 1,000 calls instead of every 50,000.
	 */
	boolean skippingMissingTraceData = false;
    
    /**
     * Counts calls to checkFreeMemory while memory tracing is on; the modulo taken on it decides
     * when a check actually runs.
     */
    long 			freeMemCheckCount = 0l;
    /**
     * Decimal megabytes. A total heap above 200M switches trace items to limited memory use, less
     * than 30M free prints a warning, and less than 10M free aborts the run.
     */
    static final long  FREEMEM_Meg = 1000l * 1000l;
    static final long  FREEMEM_UseDisk = 200l * FREEMEM_Meg;
    static final long  FREEMEM_Warn = 30l * FREEMEM_Meg;
    static final long  FREEMEM_Error = 10l * FREEMEM_Meg;
    /**
     * One-way switch set by limitMemoryUsage during a run and cleared by closeRun.
     */
    boolean		limitMemoryUsage = false;
    
    /**
     * Per-thread line router built lazily from the root node by getThreadGroup. initProcess sets
     * it to null so each run gets a group tied to the new root.
     */
    ThreadInfoGroup 	threadGroup = null;
    
    /**
     * Taken from the first line of a run. The lock-detect reports write a no-data message instead
     * of charts when timestamps carry no milliseconds.
     */
    boolean		hasMilliSecTime = false;
   
    /**
     * Embedded Derby JDBC driver, loaded by getRdb before it connects.
     */
    String driver = "org.apache.derby.jdbc.EmbeddedDriver";
    TraceDataDBConnection 			rdb = null;
    
    /**
     * Cached by getStoreType on first use, so the store type stays fixed for the life of this
     * instance.
     */
    StoreType 			storeType = null;
    
    /**
     * printTraceTiming is read from Config in initProcess. sqlCount counts storage checks since
     * the last batch of 1,000, totalCount counts all of them, and snapTime marks the end of the
     * last batch, so the printed time is the length of one batch.
     */
    boolean 			printTraceTiming = false;
    int sqlCount = 0;
    long totalCount = 0;
    long snapTime = System.currentTimeMillis();
	/**
	 * Root of all counters, calculators and trace items. It is null until getMainGroupItem builds
	 * it or loadPrevRun restores it, and closeRun sets it back to null.
	 */
	protected 	NestedTraceItem_RootNode mainGroupItem = null;
    
    // -------------------------------------------------------------------------
    
    public SmPolicyTraceMain_Abstract()
    { }
    
	/**
	 * Gives the reader the current filter list and plus-one flag before init, so filters installed
	 * by initQuickScanFilter apply to the file being opened.
	 */
	public TraceLogReader getBufferedReader(BufferedReader in, File file)
	{
		TraceLogReader traceLineReader = traceData.getTraceLogReader();
		traceLineReader.setFilters(getFilters());
		traceLineReader.setFilterMatchPatternPlusOne(isFilterMatchPatternPlusOne());
		traceLineReader.init(in, file);
		return traceLineReader;
	}

	/**
	 * Subclass hook that supplies a reader without an explicit input stream.
	 */
	public abstract TraceLogReader getBufferedReader();

	
	public ArrayList<SmLineMatcher> getFilters()
	{
		return filterItemPatterns;
	}

	public void clearFilters()
	{
		filterItemPatterns.clear();
	}

	/**
	 * Empty hook for subclasses; the base class ignores the list.
	 */
	public void addFilters2(ArrayList<SmLineMatcher> newFilterItemPatterns)
	{
		// override
	}
	
	/**
	 * Appends to the current list rather than replacing it, and keeps duplicates.
	 */
	public void addFilters(ArrayList<SmLineMatcher> newFilterItemPatterns)
	{
		filterItemPatterns.addAll(newFilterItemPatterns);
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it are seen when
	 * readers are set up.
	 */
	public void setFilters(ArrayList<SmLineMatcher> newFilterItemPatterns)
	{
		this.filterItemPatterns = newFilterItemPatterns;
	}
	
	public boolean isFilterMatchPatternPlusOne()
	{
		return filterMatchPatternPlusOne;
	}

	public void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne)
	{
		this.filterMatchPatternPlusOne = filterMatchPatternPlusOne;
	}

	/**
	 * When QuickScanFilter_Enabled is true, the existing filters are dropped and the patterns
	 * under QuickScanFilter_MatchPattern are installed; QuickScanFilter_MatchPatternPlusOne
	 * defaults to true. When the feature is disabled, the filters and the flag are left untouched.
	 */
	public void initQuickScanFilter()
	{
		RuntimeProperties props = getTraceItemProperties();
		
		String key = buildKey("QuickScanFilter","Enabled");
		boolean enabled = props.getPropertyAsBoolean(key,false);
		if(!enabled)
		{
			return;
		}
		
		clearFilters();
		
		key = buildKey("QuickScanFilter","MatchPatternPlusOne");
		enabled = props.getPropertyAsBoolean(key,true);
		setFilterMatchPatternPlusOne(enabled);
		
		String quickScanKey = buildKey("QuickScanFilter","MatchPattern");
		ArrayList<SmLineMatcher> quickScanFilters = SmLineMatcher.readPatternList(getTraceItemProperties(), quickScanKey);
		addFilters(quickScanFilters);
	}
	
	
	ArrayList<SmLineMatcher> getLogRestartMatchList()
	{
		return logRestartMatchList;
	}
	
	/**
	 * The restart list is replaced only when DetectLogRestart_Enabled is true; otherwise it keeps
	 * its existing contents.
	 */
	public void initDetectLogRestart()
	{
		RuntimeProperties props = getTraceItemProperties();
		String key = buildKey("DetectLogRestart","Enabled");
		boolean enabled = props.getPropertyAsBoolean(key,false);
		if(!enabled)
		{
			return;
		}
		
		String scanKey = buildKey("DetectLogRestart","MatchPattern");
		logRestartMatchList = SmLineMatcher.readPatternList(getTraceItemProperties(), scanKey);
	}
	
	/**
	 * The shared patterns are tested first, and the subclass hook only if none of them matched, so
	 * each line raises at most one restart notification.
	 */
	void checkForLogRestart(SmTraceLine line)
	{
		boolean foundRestart = false;
		
		// Check for common matcher
		search:
		{
			// The labelled break leaves both the block and the loop at the first matching pattern.
			if(!foundRestart)
			{
				for(SmLineMatcher matcher : getLogRestartMatchList())
				{
					if(matcher.find(line))
					{
						foundRestart = true;
						break search;
					}
				}
			}
		}
		
		// Check for log specific matchers
		if(!foundRestart)
		{
			if(checkForLogSpecificLogRestart(line))
			{
				foundRestart = true;
			}
		}
		
		if(foundRestart)
		{
			detectedLogRestart(line);
		}
	}
	
	/**
	 * Subclass hook. Returning true treats the line as a restart even when no common pattern
	 * matched.
	 */
	protected boolean checkForLogSpecificLogRestart(SmTraceLine line)
	{
		return false; // override 
	}
	
	/**
	 * Each trace item receives the restart line so it can handle its own state.
	 */
	void detectedLogRestart(SmTraceLine line)
	{
		for(TraceItem item : getTraceItemList())
		{
			item.detectedLogRestart(line);
		}
	}
	
	
	
	
	protected abstract String getReportHeader();
	
	public boolean isDataExtractComplete()
	{
		return dataExtractComplete;
	}

	public void setDataExtractComplete(boolean dataExtractComplete)
	{
		this.dataExtractComplete = dataExtractComplete;
	}

	public TraceReportData getTraceData()
	{
		return traceData;
	}
	
	public void setTraceData(TraceReportData traceData)
	{
		this.traceData = traceData;
	}

	/**
	 * Order matters here. closeRun first drops the root node and resets the counts, then the
	 * output directories and the grace-time report are deleted, and clearStorage runs last to
	 * remove database and work files, including the saved extract in the work directory. The
	 * per-thread output directory is removed only in split-threads mode; the long-transaction
	 * directory is always removed when it exists.
	 */
	public void clearPreviousRun()
	{
		closeRun();
		
		if(getTraceData().isSplitThreadsIntoFiles())
		{
		    File outDir = getTraceData().getOutputDir();
		    if(outDir.exists())
		    {
		    	Utils.deleteDirectory(outDir);
		    }
		}
		
		{
		    File outDir = getTraceData().getReportLongTransDir();
		    if(outDir.exists())
		    {
		    	Utils.deleteDirectory(outDir);
		    }
		}
		
		File rptFile = traceData.getExceedGraceTimeReportFile();
		if(rptFile.exists())
		{
			rptFile.delete();
		}
		
		clearStorage();
	}

	// ------------------------------------
	// Restore and Save
	
	File getSaveFile()
	{
		// The save file lives in the work directory, so clearStorage, and with it every new scan,
		// deletes it.
		return new File(getTraceData().getOrCreateWorkTmpDir(), "prevExtractData.gz");
	}
	
	/**
	 * Serializes the whole root node tree through gzip. If writing fails, the partly written file
	 * is closed and deleted, so this failure does not leave a truncated file for loadPrevRun, and
	 * the error is rethrown unchecked.
	 */
	public void saveRun()
	{
		File file = getSaveFile();
		boolean exists = file.exists();
		FileOutputStream fos = null;
		boolean saved = false;
		try {
			fos = new FileOutputStream(getSaveFile());
			GZIPOutputStream gzipOut = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gzipOut);
			oos.writeObject(mainGroupItem);
			oos.flush();
			fos.flush();
			// Closing the object stream also closes the gzip stream beneath it, which writes the
			// gzip trailer and closes fos.
			oos.close();
			fos.close();
			saved = true;
		}
		catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			if(!saved && fos != null)
			{
				try { fos.close(); } catch (IOException e) { }
				file.delete();
			}
		}
		
	}

	/**
	 * Restores the root node written by saveRun and marks extraction complete, so reports can be
	 * printed without rescanning. A missing file, an unreadable stream or an unknown class becomes
	 * a RuntimeException. The restored tree is linked back to this instance through
	 * setSmTraceMain.
	 */
	public void loadPrevRun()
	{
		FileInputStream fis = null;
		try{
			RuntimeProperties properties = getTraceItemProperties();
			ArrayList<TraceItem> items = getTraceItemList();
			
			File file = getSaveFile();
			if(!file.exists())
			{
				throw new RuntimeException("File "+file+" does not exist");
			}
			
			fis = new FileInputStream(file);
			GZIPInputStream gzipIn = new GZIPInputStream(fis);
			ObjectInputStream ois = new ObjectInputStream(gzipIn);
			mainGroupItem = (NestedTraceItem_RootNode)ois.readObject();
			mainGroupItem.setSmTraceMain(this);
			ois.close();
			setDataExtractComplete(true);
		}catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		finally
		{
			if(fis != null)
			{
				try { fis.close(); } catch (IOException e) { }
			}
		}
	}
		
	/**
	 * Resets run state only and leaves files alone. The next call to any lookup method rebuilds an
	 * empty root from the properties.
	 */
	public void closeRun()
	{
		mainGroupItem = null;
		
		freeMemCheckCount = 0l;
		limitMemoryUsage = false;
		
		totalNumLines = 0;
		totalRawOutOfSeq = 0;
		totalBufferedOutOfSeq = 0;
		
		setDataExtractComplete(false);
	}
	
	/**
	 * Resets each counter of the current root, building the root first if it is null.
	 */
	void resetCounters()
	{
		for(CountCalculator calc : getCounterList())
		{
			calc.reset();
		}
	}

	
	
	public ProgressTracker getProgressMonitor()
	{
		return progressTracker;
	}

	public void setProgressMonitor(ProgressTracker progressTracker)
	{
		this.progressTracker = progressTracker;
	}
	
	/**
	 * The progress helpers use progressTracker without a null check, so a tracker must be set
	 * before processTraceFiles or printReports runs.
	 */
	protected void setMonitorValue(long value)
	{
		progressTracker.setProgress(value);
	}
	
	/**
	 * Shows the line's file name with its timestamp, so the user sees how far through the trace
	 * time the scan has got.
	 */
	protected void setTrackerMessage(SmTraceLine traceLine)
	{
		long endTimestamp = traceLine.getTimestamp().getTime();
		String fileName = traceLine.getTraceLineFile().getName();
		String statusLine = format.format(new Date(endTimestamp));
		progressTracker.setCurrentItemName(fileName, statusLine);
	}
	
	protected void setMonitorMessage(String msg)
	{
		progressTracker.setCurrentItemName(msg);
	}
	
	void setMonitorProgressBarMessage(String msg)
	{
		progressTracker.setProgressMessage(msg);
	}
	
	
	void setMonitorIndeterminate(boolean indeterminate)
	{
		progressTracker.setIndeterminate(indeterminate);
	}
	

	// ------------------------------------------------------------------------

	void initProcess()
	{
		// Prepares a fresh run in a fixed order. Old results and storage are cleared before new
		// storage is opened, so a database left by the last run is removed before getRdb creates a
		// new one and starts the first transaction.
		setDataExtractComplete(false);
		clearPreviousRun();
		initStorage();

		// Filters and restart patterns are read before processTraceFile creates any reader.
		initQuickScanFilter();
		
		initDetectLogRestart();
		
		traceData.initRun();
		
		printTraceTiming = Config.isPrintTraceTiming();

		// Chooses fixed or automatic line-format parsing before the first file is read.
		checkIfNeedToLoadMapFile();

		ThreadInfo.read(getTraceItemProperties());

		// Set to null so that getThreadGroup builds a new group on the new root node.
		threadGroup = null;
		
        // Progress is measured in bytes, and the limit is the combined length of all trace files.
        // For example, files of 4,000 and 6,000 bytes give a limit of 10,000.
        long totalSize = 0;
        for (File file : traceData.getTraceFiles())
        {
        	totalSize += file.length();
        }

        progressTracker.setProgressLimit(totalSize);
        progressTracker.start();
        
        totalBytesRead = 0l;
        nextStatusUpdateTime = 0l;

        // Clears per-run line state, so the first line of this run sets the millisecond flag and
        // no gap is measured against a line from an earlier run.
        lineCounter = null;
        lastLine = null;
        isFirstLine = true;

		File rptFile = traceData.getExceedGraceTimeReportFile();
		if(rptFile.exists())
		{
			rptFile.delete();
		}

        ThreadInfo.setSplitThreadsIntoFiles(traceData.isSplitThreadsIntoFiles());
        
	}

	
	/**
	 * Full scan: setup, then each file in turn, then finishProcess. Cancellation is checked before
	 * and after each file and ends the scan with a Cancelled status. Any failure is logged and
	 * rethrown, with checked exceptions wrapped in RuntimeException.
	 */
	public void processTraceFiles()
	{
		try
		{
			initProcess();

			for (File file : traceData.getTraceFiles())
			{
				if (progressTracker.isCancelled())
				{
					progressTracker.stop("Cancelled");
					return;
				}
				
				processTraceFile(file);
			
				if (progressTracker.isCancelled())
				{
					progressTracker.stop("Cancelled");
					return;
				}
			
				// The whole file length is added only once the file is done, replacing the partial
				// count used while reading it. After files of 4,000 and 6,000 bytes the value is
				// 10,000.
				totalBytesRead += file.length();
				setMonitorValue(totalBytesRead);
				
			}
			progressTracker.stop("Scan Completed");

			// Save the line format if the map file does not exist yet
			File mapFile = getTraceData().getMapFile();
			// The format is written into the output directory, not to the map file path itself.
			if(mapFile != null && !mapFile.exists())
			{
				SmTraceLineFmt.saveFmtInDir(getTraceData().getOutputDir());
			}

			finishProcess();
		}
		catch (RuntimeException e)
		{
			Utils.logException(e);
			throw e;
		}
		catch (Error e)
		{
			Utils.logException(e);
			throw e;
		}
		catch (Throwable e)
		{
			Utils.logException(e);
			throw new RuntimeException(e);
		}
		finally
		{
			// Within a scan, only finishProcess sets the complete flag, so a cancelled or failed
			// run reaches this branch. Open per-thread files are closed, and all partial results,
			// outputs and storage are discarded.
			if(!isDataExtractComplete())
			{
				if(threadGroup != null)
				{
					threadGroup.closeThreadTraceFiles();
				}
				clearPreviousRun();
			}
		}
	}

	/**
	 * Closes per-thread files and trace items, commits storage, then marks extraction complete.
	 * The flag is set last, so an exception in any earlier step leaves the run incomplete and
	 * processTraceFiles discards it.
	 */
	void finishProcess()
	{
		getThreadGroup().closeThreadTraceFiles();
		
		for(TraceItem item : getTraceItemList())
		{
			item.closeTrace();
		}
		
		commitStorage();

		if(!Config.isRunInSilentMode())
		{
			String result = String.format("Totals Lines : %d  Out of Seq count : %d  Out of Seq using buffer : %d ",totalNumLines,totalRawOutOfSeq,totalBufferedOutOfSeq);
			System.out.println(result);
		}
		
		setDataExtractComplete(true);
		
	}
	
	// If a Fixed format requested, load the Map file
	void checkIfNeedToLoadMapFile()
	{
		// Fixed format is turned off first, so a map file from an earlier run does not stay in
		// force when none is set now.
		SmTraceLineFmt.setFixedFormat(false);
		File inMapFile = traceData.getMapFile();
		if(inMapFile != null)
		{
			SmTraceLineFmt.getFmt(inMapFile);
			SmTraceLineFmt.setFixedFormat(true);
		}
	}

	// ------------------------------------------------------------------------
	
	void processTraceFile(File file) throws FileNotFoundException
	{
		// File bytes are decoded with the platform default charset. Because the counting reader
		// sits beneath the buffer, its count is what the buffer has drawn from the file, which can
		// run ahead of the lines handed out.
		countreader = new CountFilterReader(new InputStreamReader(new FileInputStream(file)));
		BufferedReader in = new BufferedReader(countreader);
		
		TraceLogReader traceLineReader = getBufferedReader(in, file);
		// Status updates happen after more than 500 lines or once the one-second deadline has
		// passed, whichever comes first. A deadline of zero makes the first line update at once.
		int monUpdateCounter = 0;
		nextStatusUpdateTime = 0l;
		try {
		    while (true)
		    {
		        try {
	        
				    if (progressTracker.isCancelled())
				    {
				    	// Returning here still runs the finally that closes the reader, but this
				    	// file's counts are not added to the run totals.
				    	return;
				    }
	
				    SmTraceLine traceLine = traceLineReader.readNext();
					if (traceLine == null) 
					{
	    				// Brings all counters to the last line's time before the next file starts.
	    				checkTimeTickAtEndOfFile();
	    				
	    				break;
					}
					
					// Restart detection sees every line the reader returns, including lines
					// outside the selected time window.
					checkForLogRestart(traceLine);
					
					processTraceLine(traceLine);
					if(++monUpdateCounter > 500 || nextStatusUpdateTime < System.currentTimeMillis())
					{
						setMonitorValue(totalBytesRead + countreader.getCount());
						setTrackerMessage(traceLine);
						monUpdateCounter = 0;
						nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
					}
					
		        } catch (SmTraceLine.SmTraceLineFormatException e) {
		            // A malformed line is reported and skipped, and the loop goes on with the next
		            // line instead of abandoning the file.
		            System.out.println("Skipping line in error : " + e.getMessage());
		            e.printStackTrace();
		        }
		    }
		} finally {
		    traceLineReader.close();
		}
		// The reader's counts are read after close, so they cover everything it delivered for this
		// file.
		int numMsgs = traceLineReader.getNumMessages();
		int rawNum = traceLineReader.getRawNumMessagesOutOfSequence();
		int bufferedNum = traceLineReader.getBufferedNumMessagesOutOfSequence();
		totalBufferedOutOfSeq += bufferedNum;
		totalRawOutOfSeq += rawNum;
		totalNumLines += numMsgs;
		if(!Config.isRunInSilentMode())
		{
			String result = String.format("Read file : %s Lines : %d  Out of Seq count : %d  Out of Seq using buffer : %d ",file.getName(),numMsgs,rawNum,bufferedNum);
			System.out.println(result);
		}
	}

    CountCalculator getLineCounter()
    {
        if (lineCounter == null)
        {
            lineCounter = getCounter("LineCount_Count");
        }
        return lineCounter;
    }	

	// Advances all counters to the time of this line, filling any gap since the last line with blank time ticks
	public void checkTraceTimeTick(SmTraceLine traceLine)
	{
        long endTimestamp = traceLine.getTimestamp().getTime();
        
        CountCalculator calc = getLineCounter();
        
        // Zero means the line still falls inside the current tick. In that case only the status
        // message may need refreshing, at most once a second.
        long firstTimeDiff = calc.getTimeTickDiff(endTimestamp);
        if(firstTimeDiff == 0)
        {
        	if(nextStatusUpdateTime < System.currentTimeMillis())
			{
				setTrackerMessage(traceLine);
				nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
			}
        }
        
        
        // Check if there are gaps in the trace with no traffic
        if(firstTimeDiff > 0 && lastLine != null)
        {
            // Number of blank ticks needed. For example, a gap of 3,600,000 ms with a 10,000 ms
            // tick gives 360. The first line of a run never gets here because lastLine is still
            // null.
            long numEntriesToInsert = firstTimeDiff / calc.getTickLength();

        	// For more than 300 entries the user is asked whether to go on. A cancel from that
        	// prompt returns before any tick is added or lastLine is moved.
        	if(numEntriesToInsert > 300)
        	{
        		String msg = "There is a large gap in the trace data from : "+ format.format(lastLine.getTimestamp()) + " for "+Utils.convertMilliToHuman(firstTimeDiff) +"\n";
        		msg += "that would result in needing to add "+numEntriesToInsert+" blank entries\n";
        		msg += "\nDo you want to continue this run, or fix the log files? ";
        		progressTracker.askIfWantToContinueRun(msg);
        		if(progressTracker.isCancelled())
        		{
        			return;
        		}
        	}
        	
        	// Marks gap filling, so checkFreeMemory checks more often while many blank ticks are
        	// produced.
        	setSkippingMissingTraceData(true);
        	// Stepping starts at the end of the counter's current tick and moves a fifth of the
        	// configured step time per pass: a 10,000 ms step time gives 2,000 ms steps, or five
        	// passes per 10,000 ms of gap. The loop ends once the counter reports no remaining
        	// difference or the step reaches the line's time.
        	long stepTimestamp = calc.getEndTimeTick();
        	nextStatusUpdateTime = 0l;
            for(long timeDiff = firstTimeDiff; 
                    (timeDiff > 0) && (stepTimestamp < endTimestamp);
                    )
            {
            	if (progressTracker.isCancelled())
    			{
    				return;
    			}
            	
            	if(nextStatusUpdateTime < System.currentTimeMillis())
            	{
            		String fileName = traceLine.getTraceLineFile().getName();
            		String statusLine = format.format(new Date(stepTimestamp));
            		if(numEntriesToInsert > 300)
            		{
            			long remainingEntriesToInsert = timeDiff / calc.getTickLength();
            			String warning = "Adding "+remainingEntriesToInsert+" blank entries" + " - ";
            			warning += "gap in trace data from: "+format.format(lastLine.getTimestamp()) + " for "+Utils.convertMilliToHuman(firstTimeDiff);
        				progressTracker.setCurrentItemName(fileName,statusLine,warning);
        				nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
            		}
            		else
            		{
            			progressTracker.setCurrentItemName( fileName,statusLine);
            			nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
            		}
            	}
            	
            	// Each pass moves every counter, trace item and nested item to the step time, and
            	// this is what creates the blank ticks.
            	checkTimeTick(stepTimestamp);

            	// Get next time tick
            	timeDiff = calc.getTimeTickDiff(endTimestamp);
            	
            	long incTime = getTraceData().getTimeStepTime() / 5l;
    			stepTimestamp += incTime;
            	
    			// Memory and storage checks also run on every pass, because a long gap can create
    			// many ticks without a single line being read.
    			checkFreeMemory();
				checkStorage();
            }
            setSkippingMissingTraceData(false);
            nextStatusUpdateTime = 0l;
        }
        
        // Brings everything to the line's own time. lastLine is updated only after that, ready for
        // the next gap check.
        checkTimeTick(endTimestamp);
        
        lastLine = traceLine;
        
	}

	/**
	 * Runs at the end of each file. lastLine can belong to an earlier file when this file had no
	 * lines inside the window.
	 */
	void  checkTimeTickAtEndOfFile()
	{
		if(lastLine != null)
		{
			long endTimestamp = lastLine.getTimestamp().getTime();
			checkTimeTick(endTimestamp);
		}
	}
	
	/**
	 * All three groups are advanced to the same timestamp in a fixed order: plain counters, then
	 * trace items, then nested items.
	 */
	void checkTimeTick(long timestamp)
	{
        for(CountCalculator item : getCounterList())
        {
        	item.checkTimeTick(timestamp);
        }
		for(TraceItem item : getTraceItemList())
        {
			item.checkTimeTick(timestamp);
		}
        
        for(NestedTraceItem item : getNestedTraceItemList())
        {
        	item.checkTimeTick(timestamp);
        }
	}

	
	void setSkippingMissingTraceData(boolean skippingMissingTraceData)
	{
		this.skippingMissingTraceData = skippingMissingTraceData;
	}
	
	boolean isSkippingMissingTraceData()
	{
		return skippingMissingTraceData;
	}
	
	/**
	 * A property value or default of -1 means the date is missing and throws. For example,
	 * buildDate(tag, -1) with the tag unset fails, while any other default gives a Date for that
	 * millisecond value.
	 */
	Date buildDate(String tag,long defaultVal)
	{
		long dateVal = getTraceItemProperties().getPropertyAsLong(tag, defaultVal);
		if(dateVal == -1)
		{
			throw new RuntimeException("Unable to find date "+tag);
		}
		Date date = new Date(dateVal);
		return date;
		
	}
	
	/**
	 * Both limits are inclusive, and either may be null for an open end. A line stamped exactly at
	 * the start time passes, because before() is false for equal dates.
	 */
	boolean isWithinSelectionTime(SmTraceLine traceLine)
	{
		Date timeStamp = traceLine.getTimestamp();
		Date startTime = traceData.getSelectStartTime();
		Date endTime = traceData.getSelectEndTime();
		if( startTime != null && timeStamp.before(startTime))
		{
			return false;
		}
		
		if( endTime != null && timeStamp.after(endTime))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * In-window lines are first written to their thread file, then counters are moved to the
	 * line's tick, and only then does each trace item receive the line. This way the counters have
	 * reached the line's time before items add it. Memory and storage checks run for every line,
	 * inside the window or not.
	 */
	void processTraceLine(SmTraceLine traceLine)
	{
	    if(isFirstLine)
	    {
			setHasMilliSecTime(traceLine.hasMilliSecTime());
	    	isFirstLine = false;
	    }
	    
	    if (isWithinSelectionTime(traceLine))
	    {
		    writeToThreadFile(traceLine);

	    	checkTraceTimeTick(traceLine);
	    	// The gap prompt in checkTraceTimeTick can cancel the run, and in that case the line
	    	// is not given to any item.
	    	if (progressTracker.isCancelled())
			{
				return;
			}
	    	for (TraceItem item : getTraceItemList())
	    	{
	    		item.addLine(traceLine);
	    	}
	    }
	   	checkFreeMemory();
		checkStorage();
	}

	// Dump of stats to log
	void dump()
	{
		// Prints every trace item and calculator, but only when debug logging is on;
		// checkFreeMemory calls it on each memory check.
		if(!logger.isDebugEnabled())
		{
			return;
		}
        logger.debug("");
        logger.debug("Trace Items");
        for(TraceItem item : getTraceItemList())
        {
            logger.debug(item.toString());
        }
		logger.debug("");
		logger.debug("Plain Counters");
        for(CountCalculator calc : getCounterList())
        {
        	logger.debug("Plain: "+calc.toString());
        }
		logger.debug("");
		logger.debug("Trans Counters");
        for(AvTransTimeCalculator calc : getTransCalculatorList())
        {
        	logger.debug("Trans : "+calc.toString());
        }
		logger.debug("");
		logger.debug("SrcLine Counters");
        for(SrcFileLineTimeCalculator calc : getSrcFileLineCalculatorList())
        {
        	logger.debug("SrcLine: "+calc.toString());
        }
	}
	
	/**
	 * Active only when Config enables memory tracing. Every 50,000th call (every 1,000th while a
	 * gap is being filled) forces a collection and compares free and total heap with the
	 * thresholds; for example, call 100,000 is checked and call 100,001 is not. With less than 10M
	 * free, the run is aborted with an exception.
	 */
	void checkFreeMemory()
	{
		if(!Config.isRunTraceMemory())
		{
			return;
		}
		freeMemCheckCount++;
		long checkBlock = 50000l;
		if(isSkippingMissingTraceData())
		{
			checkBlock = 1000l;
		}
		if(freeMemCheckCount % checkBlock == 0l)
		{
			Runtime.getRuntime().gc();
			long freeMemory = Runtime.getRuntime().freeMemory();
			long totalMemory = Runtime.getRuntime().totalMemory();
			long maxMemory = Runtime.getRuntime().maxMemory();
			System.out.println(" Checking Memory: free:"+freeMemory/FREEMEM_Meg+" total:"+totalMemory/FREEMEM_Meg+" max:"+maxMemory/FREEMEM_Meg+"M (stepcount:"+freeMemCheckCount+")");
			dump();
			if(freeMemory < FREEMEM_Error)
			{
				String msg = "Free memory is less than : "+(FREEMEM_Error/FREEMEM_Meg)+"M";
				System.out.println(msg);
				throw new RuntimeException(msg) ;
			}
			if(!limitMemoryUsage && freeMemory < FREEMEM_Warn)
			{
				System.out.println("Free memory is less than : "+(FREEMEM_Warn/FREEMEM_Meg)+"M");
			}
			// Once total heap passes 200M, trace items are told to limit memory. The flag then
			// stops both this switch and the low-memory warning from repeating.
			if(!limitMemoryUsage && totalMemory > FREEMEM_UseDisk)
			{
				System.out.println(" Memory : "+totalMemory/FREEMEM_Meg+"M (linecount:"+freeMemCheckCount+") greater than : "+(FREEMEM_UseDisk/FREEMEM_Meg)+"M - switching to store last transactions on disk");
				limitMemoryUsage();
			}
		}
	}
	
	/**
	 * Sets the flag before notifying each trace item, so later memory checks do not repeat the
	 * switch.
	 */
	void limitMemoryUsage()
	{
		limitMemoryUsage = true;
		for(TraceItem item : getTraceItemList())
		{
			item.limitMemoryUsage();
		}
	}

    void writeToThreadFile(SmTraceLine traceLine)
    {
    	ThreadInfo threadInfo;
    	threadInfo = getThreadGroup().getForLine(traceLine);
    	threadInfo.addLine(traceLine);
    }
    
    /**
     * Created on first use with the current root node. initProcess sets it to null, so the group
     * matches the root of the running scan.
     */
    ThreadInfoGroup getThreadGroup()
    {
    	if(threadGroup == null)
    	{
    		threadGroup = new ThreadInfoGroup(getMainGroupItem());
    	}
    	return threadGroup;
    }
    
    public RuntimeProperties getTraceItemProperties()
    {
        return getTraceData().getTraceItemProperties();
    }
    
    public void copyReportPropeties()
    {
        File rptFile = traceData.getReportPropertiesFile();
        copyReportPropeties(rptFile);
    }
        
    /**
     * Replaces rptFile with the bundled resource conf/<trace item name>, copying it line by line.
     * Any failure is rethrown unchecked, and both streams are closed in finally.
     */
    public void copyReportPropeties(File rptFile)
    {
        BufferedReader in = null;
        PrintWriter out = null;
        try
        {
            in = GuiUtil.needResource("conf/" + traceData.getTraceItemName());
            if (rptFile.exists())
            {
                rptFile.delete();
            }
            out = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
            String line;
            while (true)
            {
                line = in.readLine();
                if (line == null)
                    break;
                out.println(line);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
            if (in != null)
            {
                try { in.close(); } catch (IOException e) { }
            }
        }
    }
	
	// Print reports

	public void printReports()
	{
	    // The tracker shows an indeterminate bar because report generation has no byte measure.
	    // The PDF is written before the text report.
	    setMonitorIndeterminate(true);
	    setMonitorProgressBarMessage("Generating Reports");
	
	    printPDFReport();
	    printTextReports();
	}
	
	/**
	 * For example, Summary gives Report_Summary.
	 */
	String buildReportPrefix(String report)
	{
		return "Report_"+report;
	}
	
	/**
	 * Joins with an underscore; for example, (Report_Summary, Title) gives Report_Summary_Title.
	 */
	String buildReportItem(String prefix,String item)
	{
		return prefix+"_"+item;
	}
	
    /**
     * Appends to the text times log, since the FileWriter is opened in append mode. Any failure is
     * rethrown unchecked.
     */
    void printTextReports()
    {
        File rptFile = traceData.getTextTimesLogFile();
        try
        {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile,true)));
            ReportWriter rw = new TextReportWriter(writer);
            printReport(rw);
            rw.save();
        } 
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * Writes a title page with the user notes, the list of trace files and the build tag, then
	 * sets the page header and footer and passes the writer to printReport. Exceptions are printed
	 * and not rethrown, unlike in the text report.
	 */
	void printPDFReport()
	{
	    File rptFile = traceData.getPDFReportFile();
        File rptImageDir = traceData.getOrCreateReportImageDir();
	    
        ReportWriter rw;
        PdfWriter writer = null;
        try
        {
        rw =  new PdfReportWriter(rptFile,rptImageDir);
        rw.open();

        String header = getReportHeader();
        rw.addTitlePage(header,"","");
        
        rw.addLine(" ");

        String userNote = traceData.getUserNote();
		// A missing note prints as an empty line under Notes.
		if(Utils.isNullOrZeroLen(userNote))
		{
			userNote = "";
		}

        Font font = rw.getFont(Font.BOLD, ReportWriter.FontSize.FONT_NormalPlus);
        Font normalFont = rw.getFont(Font.NORMAL, ReportWriter.FontSize.FONT_Normal);
        rw.addLine("Notes:",font);
        rw.addLine(" ");
        rw.startIndent();
        rw.addLine(userNote,normalFont);
        rw.endIndent();
        rw.endSection();
        

        rw.addLine(" ");
        
        font = rw.getFont(Font.BOLD, ReportWriter.FontSize.FONT_NormalPlus);
        rw.addLine("Trace Files:",font);

        rw.addLine(" ");
        rw.addLine("The following trace files were used to generate this report: ",normalFont);
        rw.addLine(" ");
        rw.startList(false);
        for(File file : getTraceData().getTraceFiles())
        {
            rw.addLine("   "+file.getName(),normalFont);
        }
        rw.endList();
        rw.addLine(" ");
        
        rw.addLine("Generated using CA Siteminder Support Tool: SMPolicyTraceAnalysis : ");
		rw.addLine("Version : " + GuiUtil.getBuildTag());
        rw.addLine(" ");
        
        rw.newPage();
        rw.setHeader(header);
                
        rw.setFooter("Report Generated : "+new Date().toString());

		printReport(rw);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
	
	
	
	/**
	 * Report order: a chapter for each enabled transaction item in ActiveTransCountItems, a
	 * chapter for each enabled count item in ActiveCountItems, the numbered chart lists, then
	 * landscape pages with each transaction item's long transactions. save is called last.
	 */
	void printReport(ReportWriter rw)
	{
		List<String> transChartList = getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems","");
		
		for(String seriesName : transChartList)
		{
			// Items are looked up by their configured name, and calc.getName supplies the chapter
			// title.
			AvTransTimeCalculator calc = getTransCalculator(seriesName);
            String name = calc.getName();
            if(!calc.isReportEnabled())
            {
                continue;
            }
            
            setMonitorMessage("Generating Graph TransItem "+name);
            rw.startChapter("Transaction Report : "+name);
			
	        rw.addLine(" ");
			
	        calc.appendToReport(rw);

			SrcFileLineTimeCalculator srcCalc = getSrcFileLineCalculator(name);
			srcCalc.appendToReport(rw);

			// Per-item lock detection is switched on by TransItem_<series>_LockDetect. It adds the
			// ordered lock-detect chart, the source-file breakdown for the same keys and a
			// throughput chart, each on a new page.
			String enableLockDetectKey = buildGenericKey("TransItem", seriesName, "LockDetect");
			boolean enableLockDetect = getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
			if(enableLockDetect)
			{
				// The same ordered and truncated key list feeds all three lock-detect sections, so
				// they show the same keys in the same order. The list is null when lock detection
				// is globally off, there is no data, or timestamps lack milliseconds;
				// generateLockDetectReport2 then writes a message instead of a chart.
				ArrayList<String> subList = getLockDetectOrderedGraphKeyList("LockDetect",seriesName);
				SrcFileLineTimeCalculator lockDetectSrcCalc = getSrcFileLineCalculator("LockDetect_" + name);
	            
	            rw.newPage();
		        generateLockDetectReport2(rw,"LockDetect",seriesName,subList);
		        
		        rw.newPage();
				lockDetectSrcCalc.appendLockDetectSrcFileToReport(rw,subList);
	            
	            rw.newPage();
		        generateLockDetectReport2(rw,"LockDetect_Throughput",seriesName,subList);
	            
			}
	        
			// Success and failure sub-graphs come from the calculators named <series>_Success and
			// <series>_Fail.
			if(calc.isPrintSuccessSubGraph())
			{
				AvTransTimeCalculator succesCalc = getTransCalculator(seriesName+"_Success");
				succesCalc.appendToReport(rw);
			}

			if(calc.isPrintFailedSubGraph())
			{
				AvTransTimeCalculator failedCalc = getTransCalculator(seriesName+"_Fail");
				failedCalc.appendToReport(rw);
			}
			
			{
				// Optional extra charts follow. Each is switched on by TransItem_<series>_<tag>
				// and drawn from the chart named <tag>_<series>; for series Login,
				// Concurrent_Login is drawn.
				String reportTag = "Concurrent";
				reportTag = "Concurrent";
				String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
				boolean enable = getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
				if(enable)
				{
					String chartName = reportTag + "_" + seriesName; 
					rw.newPage();
					generateGraphReport(rw,chartName);
				}
			}

			{
				String reportTag = "StartAndEnd";
				String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
				boolean enable = getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
				if(enable)
				{
					String chartName = reportTag + "_" + seriesName; 
					rw.newPage();
					generateGraphReport(rw,chartName);
				}
			}

			{
				String reportTag = "StartAndEndDelta";
				String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
				boolean enable = getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
				if(enable)
				{
					String chartName = reportTag + "_" + seriesName; 
					rw.newPage();
					generateGraphReport(rw,chartName);
				}
			}

			{
				String reportTag = "AccumOpenTransTime";
				String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
				boolean enable = getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
				if(enable)
				{
					String chartName = reportTag + "_" + seriesName; 
					rw.newPage();
					generateGraphReport(rw,chartName);
				}
			}
			
			{
				String reportTag = "AvTransTimeOverTime";
				String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
				boolean enable = getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
				if(enable)
				{
					String chartName = reportTag + "_" + seriesName; 
					rw.newPage();
					generateGraphReport(rw,chartName);
				}
			}
			
			
	        rw.endChapter();
	        rw.newPage();
		}
        
		List<String> countList = getTraceItemProperties().getPropertyAsStringList("ActiveCountItems","");
		
		for(String seriesName : countList)
		{
			CountCalculator calc = getCounter(seriesName);
            String name = calc.getName();
            if(!calc.isReportEnabled())
            {
                continue;
            }
            
            setMonitorMessage("Generating Graph CountItem "+name);
            rw.startChapter("CountItem Report : "+name);
            
            rw.addLine(" ");
			
	        generateGraphReport(rw,name);

			SrcFileLineTimeCalculator srcCalc = getSrcFileLineCalculator(name);
			srcCalc.appendToReport(rw);

	        rw.endChapter();
	        rw.newPage();
		}
        
        
        // Chart lists are numbered ChartList, ChartList_1, ChartList_2 and so on, and the scan
        // stops at the first name with no _Title property. The counter is incremented inside the
        // call, so skipping a disabled list still moves on to the next one.
        int counter = 0;
        String prefix = "ChartList";
        while(true)
        {
            String chartListName = buildChartListPrefix(prefix,counter++);
            String title = getTraceItemProperties().getProperty(chartListName+"_Title",null);
            
            if(title == null)
            {
                break;
            }
            
            boolean enabled = getTraceItemProperties().getPropertyAsBoolean(chartListName+"_ReportEnabled",true);
            if(!enabled)
            {
                continue;
            }
            
            List<String> chartList = getTraceItemProperties().getPropertyAsStringList(chartListName,"");
            
            rw.startChapter(title);
            for(String chartName : chartList)
            {
                setMonitorMessage("Generating Chart "+chartName);
                generateGraphReport(rw,chartName);
                rw.newPage();
            }
            
            rw.endChapter();
            
        }
        
        // The long-transaction listings go on landscape A4 pages after all the charts.
        rw.setPageSize(PageSize.A4.rotate());
        rw.newPage();
        rw.addLine(" ");
        transChartList = getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems","");
        for(String seriesName : transChartList)
        {
        	setMonitorMessage("Reporting Long Transactions"+seriesName);
        	AvTransTimeCalculator calc = getTransCalculator(seriesName);
            calc.appendLongTransToReport(rw);
        }
        
	    rw.save();
	}
	

	/**
	 * Index 0 gives the bare name; other indexes append _index, so (ChartList, 2) gives
	 * ChartList_2.
	 */
	String buildChartListPrefix(String baseName,int idx)
	{
		if(idx == 0)
		{
			return baseName;
		}
		
		String name  = baseName + "_" + Integer.toString(idx);
		return name;
	}
	
	/**
	 * For example, (LockDetect, Login) gives Chart_LockDetect_Login.
	 */
	public static String buildChartBaseKey(String baseName,String name)
	{
		String key = baseName + "_" + name;
		return SmPolicyTraceMain.buildChartKey(key);
	}
	
	/**
	 * For example, (TransItem, Login, LockDetect) gives TransItem_Login_LockDetect.
	 */
	public static String buildGenericKey(String baseName,String name,String attribute)
	{
		String key = baseName + "_" + name + "_" + attribute;
		return key;
	}
	/**
	 * For example, LockDetect gives Global_LockDetect_ReportEnabled, the switch that the
	 * lock-detect reports check.
	 */
	public static String buildGlobalKey(String attribute)
	{
		String key = "Global" + "_" + attribute + "_ReportEnabled";
		return key;
	}
	
    /**
     * Draws one chart per lock-detect key in sorted order, stopping after MaxPlotCount charts when
     * that property is set. Nothing is written when there are no keys.
     */
    void generateLockDetectReport(ReportWriter writer,String baseName,String seriesName)
    {
        String chartKey = buildChartBaseKey(baseName,seriesName);
        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = getNestedTraceItem(lockSubList);
        if(nestedList.getNestedTraceItemList().size() == 0)
        {
            return;
        }
        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(nestedList.getNestedTraceItemKeys());
        
        // With NestedPlotOrderKey set, keys are ordered by that value, largest first; otherwise
        // they are sorted alphabetically.
        String plotSortValue = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotOrderKey"),null);
        if(plotSortValue  != null)
        {
            Collections.sort(subNames,new NestedGraphSorter(nestedList,plotSortValue));
        }
        else
        {
            Collections.sort(subNames);    
        }
        
        int maxPlotCount = getTraceItemProperties().getPropertyAsInt(buildKey(chartKey,"MaxPlotCount"),-1);
        
        int currentCount = 0;
        for(String keyName :  subNames)
        {
        	NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
            generateNestedLockDetectGraphReport(writer,"Lock Detect",chartKey,keyName,graphItemGroup);
            currentCount++;
            if(maxPlotCount != -1)
            {
                // With a limit set, plotting stops once currentCount reaches maxPlotCount.
                if(currentCount >= maxPlotCount)
                {
                    break;
                }
            }
        }
    }

	 /**
	  * Draws one chart for a single key, with a series for each PlotItems entry taken from that
	  * key's own counters.
	  */
	 void generateNestedLockDetectGraphReport(ReportWriter writer,String chartName,String chartKey,String keyName, GroupTraceItem context)
	 {
		 SMTimeSeriesChart chart = new SMTimeSeriesChart();
		 chart.setChartFromProperties(getTraceItemProperties(),chartKey);

		 List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
		 for(String name : plotValues)
		 {
			 String baseName  = CountCalculator.getBaseCalcName(name);
			 CountCalculator calc = context.getCounter(baseName);
			 
			 chart.addTimeStepVar(calc.getTickLength());
			 
			 addDataToChart(chart,calc,name);
		 }
		 
		 writer.startSection(keyName);
		 writer.addChart(chartName, chart);
		 writer.endSection();
	}
	
	 
	/**
	 * Returns the lock-detect keys in plot order, cut to MaxPlotCount. It returns null when
	 * Global_LockDetect_ReportEnabled is false, when there are no keys, or when timestamps lack
	 * milliseconds.
	 */
	ArrayList<String> getLockDetectOrderedGraphKeyList(String chartName,String seriesName)
	{
		String chartKey = buildChartBaseKey(chartName,seriesName);
		String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
		NestedTraceItem nestedList = getNestedTraceItem(lockSubList);
		
		String enableLockDetectKey = buildGlobalKey("LockDetect");
		boolean enableLockDetect = getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
		if(!enableLockDetect)
		{
			return null;
		}
		if(nestedList.getNestedTraceItemList().size() == 0 || !isHasMilliSecTime())
		{
			return null;
		}

		ArrayList<String> subNames = new ArrayList<String>();
		subNames.addAll(nestedList.getNestedTraceItemKeys());
		
		String plotSortValue = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotOrderKey"),null);
		if(plotSortValue != null)
		{
		    Collections.sort(subNames,new NestedGraphSorter(nestedList,plotSortValue));
		}
		else
		{
		    Collections.sort(subNames);	
		}
		
		int maxPlotCount = getTraceItemProperties().getPropertyAsInt(buildKey(chartKey,"MaxPlotCount"),-1);
		if(maxPlotCount != -1)
		{
		    if(subNames.size() > maxPlotCount)
		    {
		        ArrayList<String> newSubNames = new ArrayList<String>();
		        // subList is a view of the sorted list, so it is copied. For example, ten keys
		        // with MaxPlotCount 3 keep the first three after sorting.
		        newSubNames.addAll(subNames.subList(0, maxPlotCount));
		        subNames = newSubNames;
		    }
		}
		
		return subNames;
	}

	// Same as generateLockDetectReport but works with selected subset of keys
    void generateLockDetectReport2(ReportWriter writer,String chartName,String seriesName,ArrayList<String> subNames)
	{
    	String chartKey = buildChartBaseKey(chartName,seriesName);
    	String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
    	NestedTraceItem nestedList = getNestedTraceItem(lockSubList);
    	
    	String enableLockDetectKey = buildGlobalKey("LockDetect");
    	boolean enableLockDetect = getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
    	// These checks repeat those in getLockDetectOrderedGraphKeyList, so with the same
    	// properties and data, a null key list from that method stops here and is not iterated.
    	if(!enableLockDetect)
    	{
    		writer.startSection(chartName);
    		writer.addLine(SrcFileLineTimeCalculator.DISABLED_Message);
    		writer.endSection();
    		return;
    	}
    	if(nestedList.getNestedTraceItemList().size() == 0 || !isHasMilliSecTime())
    	{
    		writer.startSection(chartName);
    		writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
    		writer.endSection();
    		return;
    	}
    	
		// All keys share one chart. Each series is named after its key, with :<plot item> added
		// when several plot items are listed, so key T1 with items A and B gives T1:A and T1:B and
		// the names stay distinct.
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setChartFromProperties(getTraceItemProperties(),chartKey);
		
		List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
		for(String keyName : subNames)
		{
			NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
			for(String name : plotValues)
			{
				String baseName  = CountCalculator.getBaseCalcName(name);
				CountCalculator calc = context.getCounter(baseName);
	
				String seriesTag = keyName;
				if(plotValues.size() > 1)
				{
					seriesTag += ":"+name;
				}
			
				chart.addTimeStepVar(calc.getTickLength());
			
				addDataToChart(chart,calc,name,seriesTag);
			}
		}
	
		
		writer.startSection(chartName);
		writer.addChart(chartName, chart);
		writer.endSection();
		
	}

	/**
	 * Builds the same combined lock-detect chart, but orders and truncates the keys itself. It
	 * reads the integer max, min and value lists or the average list directly, without checking
	 * the counter's data type.
	 */
	void XgenerateLockDetectReport2(ReportWriter writer,String chartName,String seriesName)
	{
    	String chartKey = buildChartBaseKey(chartName,seriesName);
    	String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
    	NestedTraceItem nestedList = getNestedTraceItem(lockSubList);
    	
    	String enableLockDetectKey = buildGlobalKey("LockDetect");
    	boolean enableLockDetect = getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
    	if(!enableLockDetect)
    	{
    		writer.startSection(chartName);
    		writer.addLine(SrcFileLineTimeCalculator.DISABLED_Message);
    		writer.endSection();
    		return;
    	}
    	if(nestedList.getNestedTraceItemList().size() == 0 || !isHasMilliSecTime())
    	{
    		writer.startSection(chartName);
    		writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
    		writer.endSection();
    		return;
    	}
    	
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setChartFromProperties(getTraceItemProperties(),chartKey);
		
		ArrayList<String> subNames = new ArrayList<String>();
		subNames.addAll(nestedList.getNestedTraceItemKeys());
		
		String plotSortValue = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotOrderKey"),null);
		if(plotSortValue != null)
		{
		    Collections.sort(subNames,new NestedGraphSorter(nestedList,plotSortValue));
		}
		else
		{
		    Collections.sort(subNames);	
		}
		
		int maxPlotCount = getTraceItemProperties().getPropertyAsInt(buildKey(chartKey,"MaxPlotCount"),-1);
		if(maxPlotCount != -1)
		{
		    if(subNames.size() > maxPlotCount)
		    {
		        ArrayList<String> newSubNames = new ArrayList<String>();
		        newSubNames.addAll(subNames.subList(0, maxPlotCount));
		        subNames = newSubNames;
		    }
		}
		
		List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
		for(String keyName : subNames)
		{
			NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
			for(String name : plotValues)
			{
				String baseName  = CountCalculator.getBaseCalcName(name);
				CountCalculator calc = context.getCounter(baseName);
	
				String seriesTag = keyName;
				if(plotValues.size() > 1)
				{
					seriesTag += ":"+name;
				}
			
				chart.addTimeStepVar(calc.getTickLength());
			
				CountCalculator.CountDataList dataList = calc.getDataList();
				ArrayList<Date> times = dataList.getTimeTickLabels();

				ArrayList<Long> rowData = null;
		        ArrayList<Double> rowAvData = null;
		        switch(calc.getCalcSubtype(name))
		        {
		            case Max:
		                rowData = dataList.getMaxValues();
		                chart.addSeriesLong(rowData,times,seriesTag);
		                break;
		            case Min:
		                rowData = dataList.getMinValues();
		                chart.addSeriesLong(rowData,times, seriesTag);
		                break;
		            case Value:
		                rowData = dataList.getValues();
		                chart.addSeriesLong(rowData,times, seriesTag);
		                break;
		            case Average:
		                rowAvData = dataList.getAvValues();
		                chart.addSeriesDouble(rowAvData,times, seriesTag);
		                break;
		        }
			}
		}
	
		
		writer.startSection(chartName);
		writer.addChart(chartName, chart);
		writer.endSection();
		
	}
	
	public boolean isHasMilliSecTime()
	{
		return hasMilliSecTime;
	}

	public void setHasMilliSecTime(boolean hasMilliSecTime)
	{
		this.hasMilliSecTime = hasMilliSecTime;
	}

	/**
	 * Fixed chart from the ProcessRequest_Active counter, with its per-tick maximum and its
	 * average as two series.
	 */
	void generateActiveThreadReport(ReportWriter writer)
	{
		String chartName = "ConcurrentThreads";
		String chartKey = buildChartKey(chartName);
		
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setChartFromProperties(getTraceItemProperties(),chartKey);

		ArrayList<String> plotValues = new ArrayList<String>();
		plotValues.add("ProcessRequest_Active");
		
		for(String name : plotValues)
		{
			CountCalculator calc = getCounter(name);

			CountCalculator.CountDataList dataList = calc.getDataList();
			ArrayList<Date> times = dataList.getTimeTickLabels();
            ArrayList<Long> rowData = dataList.getMaxValues();
            chart.addSeriesLong(rowData,times,"Max Concurrent (in the 10sec)");
            
            ArrayList<Double> rowData2 = dataList.getAvValues();
            chart.addSeriesDouble(rowData2,times,"Average");
		}
		
		writer.startSection(chartName);
		writer.addChart(chartName, chart);
		writer.endSection();
	}

	
	/**
	 * Prefix for all per-chart settings; for example, Errors gives Chart_Errors.
	 */
	public static String buildChartKey(String chartName)
	{
		return "Chart_"+chartName;
	}
	
	/**
	 * Joins with an underscore; for example, (Chart_Errors, PlotItems) gives
	 * Chart_Errors_PlotItems. All chart settings are read through keys built this way.
	 */
	public static String buildKey(String name,String label)
	{
		return name+ "_"+label;
	}
	
	void generateGraphReport(ReportWriter writer,String chartName)
	{
	    // Chart settings are read from keys under Chart_<name>. Chart_<name>_ReportEnabled
	    // defaults to true, so a chart is drawn unless it is switched off.
	    String chartKey = buildChartKey(chartName);
	        
	     // Check if this chart is to be ignored
	     boolean enabled = getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey,"ReportEnabled"),true);
	     if(!enabled)
	     {
	         return;
	     }

	     // Check if nested chart
	     boolean nested = getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey,"NestedGraph"),false);
	     // and Multi
	     boolean multiplot = getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey,"MultiPlotGraph"),false);
	
	     // Not nested and not multi
	     if(nested == false && multiplot == false)
	     {
	         generateNormalGraphReport(writer,chartName);
	     }
	     else
	     {
	         // Nested and multi-plot charts read their keys from the nested item
	         // <NestedPlotKey>_SubList, where NestedPlotKey defaults to the chart name. Keys are
	         // ordered as in the lock-detect reports and cut to MaxPlotCount.
	         String nestedPlotKey = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotKey"),chartName);
	         NestedTraceItem nestedList = getNestedTraceItem(nestedPlotKey +"_SubList");
	         ArrayList<String> subNames = new ArrayList<String>();
	         subNames.addAll(nestedList.getNestedTraceItemKeys());
	
	         String plotSortValue = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotOrderKey"),null);
	         if(plotSortValue != null)
	         {
	             Collections.sort(subNames,new NestedGraphSorter(nestedList,plotSortValue));
	         }
	         else
	         {
	             Collections.sort(subNames);
	         }
	
	         int maxPlotCount = getTraceItemProperties().getPropertyAsInt(buildKey(chartKey,"MaxPlotCount"),-1);
	         if(maxPlotCount != -1)
	         {
	             if(subNames.size() > maxPlotCount)
	             {
	                 ArrayList<String> newSubNames = new ArrayList<String>();
	                 newSubNames.addAll(subNames.subList(0, maxPlotCount));
	                 subNames = newSubNames;
	             }
	         }
	         
	         // Nested only: one section and chart per key, each built from that key's own
	         // counters. Multi-plot: all keys are drawn as series on a single chart.
	         if(multiplot == false)
	         {
	        	 int currentCount = 0;
	        	 for(String keyName : subNames)
	        	 {
	        		 NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
	        		 generateNestedGraphReport(writer,chartName,keyName,graphItemGroup);
	        	 }
	        	 return;
	         }
	         generateMultiPlotGraph(writer,chartName,chartKey,subNames);
	    }
	}

	/**
	 * Returns the global maximum, or minimum, for the subtype named in the sort value. The Average subtype uses
	 * the maximum average. Any other subtype throws.
	 */
	Double getNestedGraphReportMaxValue(GroupTraceItem context,String plotSortValue)
    {
        String name = plotSortValue;
        
        String baseName  = CountCalculator.getBaseCalcName(name);
        CountCalculator calc = context.getCounter(baseName);

        switch(calc.getCalcSubtype(name))
        {
            case Max:
                Long value = calc.getGlobalMaxValue();
                return  value.doubleValue();
            case Min:
                Long value2 = calc.getGlobalMinValue();
                return  value2.doubleValue();
            case Average:
                return calc.getGlobalMaxAvValue();
            default:
                    throw  new RuntimeException("Unable to determine Max/Min/Average sort key from "+name);
        }
    }

 
    /**
     * Series take the plot item names, and the section is titled with the key so the nested charts
     * can be told apart.
     */
    void generateNestedGraphReport(ReportWriter writer,String chartName,String keyName, GroupTraceItem context)
    {
        String chartKey = buildChartKey(chartName);
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(getTraceItemProperties(),chartKey);
        
        List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
        for(String name : plotValues)
        {
            String baseName  = CountCalculator.getBaseCalcName(name);
            CountCalculator calc = context.getCounter(baseName);
            
            chart.addTimeStepVar(calc.getTickLength());
            
            addDataToChart(chart,calc,name);
        }
         
        writer.startSection(keyName);
        writer.addChart(chartName, chart);
        writer.endSection();
   }

	
    
    /**
     * Takes its keys from the lock-detect list, so they follow the lock-detect order and the
     * MaxPlotCount limit.
     */
    void generateMultiPlotGraph(ReportWriter writer,String chartName,String seriesName)
	{
    	ArrayList<String> subList = getLockDetectOrderedGraphKeyList("LockDetect",seriesName);
    	generateMultiPlotGraph(writer,chartName,seriesName,subList);
    	return;
    }

    /**
     * Writes a No Data message when the sub-list has no items. Otherwise all given keys are drawn
     * on one chart, with series named as in generateLockDetectReport2.
     */
    void generateMultiPlotGraph(ReportWriter writer,String chartName,String seriesName,ArrayList<String> subNames)
	{
	    String chartKey = buildChartKey(chartName);
	
	    String nestedPlotKey = getTraceItemProperties().getProperty(buildKey(chartKey,"NestedPlotKey"),chartName);
        NestedTraceItem nestedList = getNestedTraceItem(nestedPlotKey +"_SubList");
        if(nestedList.getNestedTraceItemList().size() == 0)
        {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }
         
	    SMTimeSeriesChart chart = new SMTimeSeriesChart();
	    chart.setChartFromProperties(getTraceItemProperties(),chartKey);
	    
	    List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
	    for(String keyName : subNames)
	    {
	        NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
	        for(String name : plotValues)
			{
				String baseName  = CountCalculator.getBaseCalcName(name);
				CountCalculator calc = context.getCounter(baseName);
	
	            String seriesTag = keyName;
	            if(plotValues.size() > 1)
	            {
	                seriesTag += ":"+name;
	            }
	            
				chart.addTimeStepVar(calc.getTickLength());
			
	            addDataToChart(chart,calc,name,seriesTag);
			}
		}
	    writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
	    
   	}

	// -------------------------------------------------------------------------

    void generateNormalGraphReport(ReportWriter writer,String chartName)
	{
		// Plain chart from top-level counters. PlotItems and PlotDiffItems are both optional, and
		// the chart is added only if at least one counter used has data; otherwise a No Data line
		// is written.
		String chartKey = buildChartKey(chartName);
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setChartFromProperties(getTraceItemProperties(),chartKey);
		
		List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"),null);
		boolean foundSomeData = false;
		if(plotValues != null)
		{
			for(String name : plotValues)
			{
				String baseName  = CountCalculator.getBaseCalcName(name);
				CountCalculator calc = getCounter(baseName);
			
				chart.addTimeStepVar(calc.getTickLength());
			        
			    if(calc.hasSomeData())
			    {
			    	foundSomeData = true;
			    }
				
				addDataToChart(chart,calc,name);
			}
		}
	        
		List<String> plotDiffValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotDiffItems"),null);
		if(plotDiffValues != null)
		{
			
      		// The first two PlotDiffItems entries are a value and the value subtracted from it, so
      		// A and B plot A minus B for each tick. The series is named after the first entry, and
      		// any later entries are ignored.
      		String addName = plotDiffValues.get(0);
	        String subName = plotDiffValues.get(1);

			String baseAddName  = CountCalculator.getBaseCalcName(addName);
			CountCalculator addCalc = getCounter(baseAddName);
	        
			String baseSubName  = CountCalculator.getBaseCalcName(subName);
			CountCalculator subCalc = getCounter(baseSubName);

			chart.addTimeStepVar(addCalc.getTickLength());

	        if(addCalc.hasSomeData() || subCalc.hasSomeData())
	        {
	        	foundSomeData = true;
	        }

			addDataDeltaToChart(chart,addCalc,subCalc,addName);
		}
		
		// report		
		writer.startSection(chartName);
		if(foundSomeData)
		{
			writer.addChart(chartName, chart);
		}
		else
		{
			writer.addLine("No Data : no data matched the selection for this graph");
		}
		writer.endSection();
	}

	// ------------------------------------------------------------------------
	//
	// ------------------------------------------------------------------------

    void addDataToChart(SMTimeSeriesChart chart,CountCalculator calc,String name)
	{
		addDataToChart(chart,calc,name,name);
	}

	/**
	 * The list is chosen by the counter's data type and by the subtype named in the plot item.
	 * Integer counters give long series except for Average; float counters give double series. Any
	 * other combination adds no series, so the chart silently lacks it.
	 */
	void addDataToChart(SMTimeSeriesChart chart,CountCalculator calc,String name,String seriesName)
	{
		if(seriesName == null)
		{
			seriesName = "null";
		}
		CountCalculator.CountDataList dataList = calc.getDataList();
		ArrayList<Date> times = dataList.getTimeTickLabels();
		
		ArrayList<Long> rowData = null;
	        ArrayList<Double> rowAvData = null;
	        switch(calc.getCountDataType())
	        {
	            case CountDataType_Integer:
	                switch(calc.getCalcSubtype(name))
	                {
	                    case Max:
	                        rowData = dataList.getMaxValues();
	                        chart.addSeriesLong(rowData,times,seriesName);
	                        break;
	                    case Min:
	                        rowData = dataList.getMinValues();
	                        chart.addSeriesLong(rowData,times, seriesName);
	                        break;
	                    case Value:
	                        rowData = dataList.getValues();
	                        chart.addSeriesLong(rowData,times, seriesName);
	                        break;
	                    case Average:
	                        rowAvData = dataList.getAvValues();
	                        chart.addSeriesDouble(rowAvData,times, seriesName);
	                        break;
	                    default:
	                        // Datatype not supported for this
	                        break;
	                }
	                break;
	            case CountDataType_Float:
	                switch(calc.getCalcSubtype(name))
	                {
	                    case Max:
	                        rowAvData = dataList.getFloatMaxValues();
	                        chart.addSeriesDouble(rowAvData,times, seriesName);
	                        break;
	                    case Min:
	                        rowAvData = dataList.getFloatMinValues();
	                        chart.addSeriesDouble(rowAvData,times, seriesName);
	                        break;
	                    case Value:
	                        rowAvData = dataList.getFloatValues();
	                        chart.addSeriesDouble(rowAvData,times, seriesName);
	                        break;
	                    case Average:
	                        rowAvData = dataList.getAvValues();
	                        chart.addSeriesDouble(rowAvData,times, seriesName);
	                        break;
	                    default:
	                        // Datatype not supported for this
	                        break;
	                }
	                break;
	            default:
	                break;
	
	        }
	}

	/**
	 * Same selection as addDataToChart, but the second counter's list is subtracted tick by tick.
	 * The data type and subtype come from the first counter, and so do the time labels.
	 */
	void addDataDeltaToChart(SMTimeSeriesChart chart,CountCalculator addCalc, CountCalculator subCalc,String name)
	{
	    CountCalculator.CountDataList addDataList = addCalc.getDataList();
	    CountCalculator.CountDataList subDataList = subCalc.getDataList();
	    
	    ArrayList<Date> times = addDataList.getTimeTickLabels();
	    
	    ArrayList<Long> rowData = null;
	    ArrayList<Double> rowAvData = null;
	    switch(addCalc.getCountDataType())
	    {
	        case CountDataType_Integer:
	            switch(addCalc.getCalcSubtype(name))
	            {
	                case Max:
	                    rowData = subtractLong(addDataList.getMaxValues(),subDataList.getMaxValues());
	                    chart.addSeriesLong(rowData,times,name);
	                    break;
	                case Min:
	                    rowData = subtractLong(addDataList.getMinValues(),subDataList.getMinValues());
	                    chart.addSeriesLong(rowData,times, name);
	                    break;
	                case Value:
	                	rowData = subtractLong(addDataList.getValues(),subDataList.getValues());
	                	chart.addSeriesLong(rowData,times, name);
	                    break;
	                case Average:
	                	rowAvData = subtractDouble(addDataList.getAvValues(),subDataList.getAvValues());
	                    chart.addSeriesDouble(rowAvData,times, name);
	                    break;
	                default:
	                    // Datatype not supported for this
	                    break;
	            }
	            break;
	        case CountDataType_Float:
	            switch(addCalc.getCalcSubtype(name))
	            {
	                case Max:
	                	rowAvData = subtractDouble(addDataList.getFloatMaxValues(),subDataList.getFloatMaxValues());
	                    chart.addSeriesDouble(rowAvData,times, name);
	                    break;
	                case Min:
	                	rowAvData = subtractDouble(addDataList.getFloatMinValues(),subDataList.getFloatMinValues());
	                    chart.addSeriesDouble(rowAvData,times, name);
	                    break;
	                case Value:
	                	rowAvData = subtractDouble(addDataList.getFloatValues(),subDataList.getFloatValues());
	                    chart.addSeriesDouble(rowAvData,times, name);
	                    break;
	                case Average:
	                    rowAvData = subtractDouble(addDataList.getAvValues(),subDataList.getAvValues());
	                    chart.addSeriesDouble(rowAvData,times, name);
	                    break;
	                default:
	                    // Datatype not supported for this
	                    break;
	            }
	            break;
	        default:
	            break;
	
	    }
	
	}

    /**
     * Index-aligned difference whose length is taken from addData; [5, 7] minus [2, 3] gives [3,
     * 4]. subData must be at least as long, or get throws IndexOutOfBoundsException.
     */
    ArrayList<Long> subtractLong(ArrayList<Long> addData,ArrayList<Long> subData)
    {
        ArrayList<Long> result = new ArrayList<Long>(addData.size());
        for(int i = 0;i < addData.size();i++)
        {
            Long newValue = addData.get(i) - subData.get(i);
            result.add(newValue);
        }
        return result;
    }

    /**
     * Same as subtractLong but for doubles; [1.5, 2.0] minus [0.5, 0.5] gives [1.0, 1.5].
     */
    ArrayList<Double> subtractDouble(ArrayList<Double> addData,ArrayList<Double> subData)
    {
        ArrayList<Double> result = new ArrayList<Double>(addData.size());
        for(int i = 0;i < addData.size();i++)
        {
            Double newValue = addData.get(i) - subData.get(i);
            result.add(newValue);
        }
        return result;
    }

	/**
	 * Variant of generateNormalGraphReport that requires PlotItems, has no difference series, and
	 * maps subtypes inline to the integer or average lists.
	 */
	void XgenerateNormalGraphReport(ReportWriter writer,String chartName)
	{
        String chartKey = buildChartKey(chartName);
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(getTraceItemProperties(),chartKey);
        
        List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey,"PlotItems"));
        boolean foundSomeData = false;
        for(String name : plotValues)
        {
            String baseName  = CountCalculator.getBaseCalcName(name);
            CountCalculator calc = getCounter(baseName);
            
            chart.addTimeStepVar(calc.getTickLength());
            
			CountCalculator.CountDataList dataList = calc.getDataList();
			ArrayList<Date> times = dataList.getTimeTickLabels();
			
            ArrayList<Long> rowData = null;
            ArrayList<Double> rowAvData = null;
            
            if(calc.hasSomeData())
            {
            	foundSomeData = true;
            }
            
            switch(calc.getCalcSubtype(name))
            {
                case Max:
                    rowData = dataList.getMaxValues();
                    chart.addSeriesLong(rowData,times,name);
                    break;
                case Min:
                    rowData = dataList.getMinValues();
                    chart.addSeriesLong(rowData,times, name);
                    break;
                case Value:
                    rowData = dataList.getValues();
                    chart.addSeriesLong(rowData,times, name);
                    break;
                case Average:
                    rowAvData = dataList.getAvValues();
                    chart.addSeriesDouble(rowAvData,times, name);
                    break;
                default:
                    // Datatype not supported for this
                    break;
            }            
        }
        
        // report       
        writer.startSection(chartName);
        if(foundSomeData)
        {
        	writer.addChart(chartName, chart);
        }
        else
        {
        	writer.addLine("No Data : no data matched the selection for this graph");
        }
        writer.endSection();
	}

	// -----------------------------------------------------------------------
	
	@Override
	public StoreType getStoreType()
	{
		// Read from Config once, so later Config changes do not alter this instance's store type.
		if(storeType == null)
		{
			storeType = Config.getStoreType();
		}
		return storeType;
	}
	
	/**
	 * For the database store, any open transaction is rolled back, the connection is closed, the
	 * embedded database is shut down and its directory is deleted. Every store type then deletes
	 * the work directory, printing a message instead of throwing if that fails.
	 */
	protected void clearStorage()
	{
		switch(getStoreType())
		{
		case STORETYPE_Memory:
		case STORETYPE_Disk:
			break;
		case STORETYPE_Rdb:
			if(rdb != null)
			{
				if(rdb.inTransaction())
				{
					rdb.rollbackTransaction();
				}
				rdb.rollbackTransaction();
				rdb.disconnect();
				
				shutdownRdb();
				
				rdb = null;
			}
			File file = getTraceDbFile();
			if(file.exists())
			{
				rmdir(file);
			}
			break;
		default:
			break;
		}
		
		try {
		    File outDir = getTraceData().getOrCreateWorkTmpDir();
		    if(outDir.exists())
		    {
		    	Utils.deleteDirectory(outDir);
		    }
		}
		catch(Exception e)
		{
			System.out.println("Some problem deleting tmp work files at :"+getTraceData().getOrCreateWorkTmpDir() );
			System.out.println("you may need to delete them manually.");
		}
	}

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest in place.
     */
    public static boolean rmdir(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            for (int i = 0; children != null && i < children.length; i++)
                if (!rmdir(children[i]))
                    return false;
        }
        return f.delete();
    }

	
	/**
	 * Only the database store needs setup. getRdb opens or creates the database and a transaction
	 * is started, which checkRdb later commits in batches and commitStorage commits at the end.
	 */
	protected void initStorage()
	{
		switch(getStoreType())
		{
		case STORETYPE_Memory:
			break;
		case STORETYPE_Disk:
			break;
		case STORETYPE_Rdb:
			getRdb().startTransaction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called for every line and for every gap-filling pass. The memory and disk stores only record
	 * timing; the database store also commits in batches.
	 */
	void checkStorage()
	{
		switch(getStoreType())
		{
		case STORETYPE_Memory:
			checkDisk();
			break;
		case STORETYPE_Disk:
			checkDisk();
			break;
		case STORETYPE_Rdb:
			checkRdb();
			break;
		default:
			break;
		}
	}
	
	public void commitStorage()
	{
		switch(getStoreType())
		{
		case STORETYPE_Memory:
		case STORETYPE_Disk:
			// Nothing to do on this
			break;
		case STORETYPE_Rdb:
			getRdb().commitTransaction();
			break;
		default:
			break;
		}
	}

	/**
	 * Counts only while timing output is on. Every 1,000 calls it prints the running total and the
	 * milliseconds since the last print.
	 */
	void checkDisk()
	{
		if(!printTraceTiming)
		{
			return;
		}
		sqlCount++;
		totalCount++;
		
		if(sqlCount < 1000)
		{
			return;
		}
		
		sqlCount = 0;
		long transTime = System.currentTimeMillis() - snapTime;
		snapTime = System.currentTimeMillis();
		System.out.println("Doing update stats : "+totalCount +" time ms : "+transTime);
	}
	
	/**
	 * Every 1,000th call commits and opens a new transaction, which bounds how much work one
	 * transaction holds. For example, call 2,000 commits and call 2,001 runs in the new
	 * transaction.
	 */
	void checkRdb()
	{
		sqlCount++;
		totalCount++;
		
		if(sqlCount < 1000)
		{
			return;
		}
		sqlCount = 0;
		if(printTraceTiming)
		{
			long transTime = System.currentTimeMillis() - snapTime;
			snapTime = System.currentTimeMillis();
			System.out.println("Doing update stats : "+totalCount +" time ms : "+transTime);
		}
		
		// Statistics for the SERIES_DATA_COUNT_STEP table are refreshed only when the running
		// total is exactly 1,000, which is the first batch boundary. A failure there is printed,
		// and the commit still goes ahead.
		if(totalCount == 1000)
		{
			System.out.println("Doing update stats");
			try (Statement stmt = getRdb().getJdbcConnection().createStatement()) {
				stmt.execute("call SYSCS_UTIL.SYSCS_UPDATE_STATISTICS('APP','SERIES_DATA_COUNT_STEP',null)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		getRdb().commitTransaction();
		
		getRdb().startTransaction();
	}
	
	/**
	 * The database sits inside the work directory, which clearStorage removes.
	 */
	File getTraceDbFile()
	{
		File path = getTraceData().getWorkTmpDir();
		File traceDb = new File(path,"traceData.rdb");
		return traceDb;
	}
	
	/**
	 * Created on first use with an embedded Derby URL ending in ;create=true, so the database is
	 * made if it is missing. If the tables already exist, all series are cleared in a transaction
	 * of their own; a new database gets its tables built.
	 */
	public TraceDataDBConnection getRdb()
	{
		if(rdb == null)
		{
			rdb = new TraceDataDBConnection();
			rdb.loadDriver(driver);
			File traceDb = getTraceDbFile();
			String url = "jdbc:derby:";
			url += traceDb.getAbsolutePath();
			url += ";create=true";
			rdb.connect(url);
			
			if(rdb.isTablesExist())
			{
				// Clear out data if re-running a data load
				rdb.startTransaction();
				rdb.getSeriesDataFactory().clearAllSeries();
				rdb.commitTransaction();
			}
			else
			{
				rdb.buildTables();
			}

		}
		return rdb;
	}
	
    /**
     * Uses the ;shutdown=true URL for this database, and only when its directory exists. The
     * connection call reports the shutdown through an SQLException, which is handled below.
     */
    public void shutdownRdb()
    {
        try
        {
            File traceDb = getTraceDbFile();
            if (traceDb.exists())
            {
                String url = "jdbc:derby:";
                url += traceDb.getAbsolutePath();
                url += ";shutdown=true";
                DriverManager.getConnection(url);
            }
        }
        catch (SQLException e)
        {
            if (e.getSQLState().equals("XJ015") || e.getSQLState().equals("08006"))
            {
                // Success - it always throws this on truly successful shutdown.
            }
            else
            {
                System.out.println("Problem closing database : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
	
	// =======================================================================
	
	public String getGroupTagId()
	{
		return "Main";
	}

	/**
	 * Built on first access with a time trace item for each ActiveTransCountItems entry and a
	 * count trace item for each ActiveCountItems entry. Every lookup method below goes through it,
	 * so after closeRun the next lookup creates a fresh, empty root.
	 */
	public NestedTraceItem getMainGroupItem()
	{
		if(mainGroupItem == null)
		{
			mainGroupItem = new NestedTraceItem_RootNode();
			mainGroupItem.setSmTraceMain(this);
			RuntimeProperties props = getTraceItemProperties();
			List<String> itemList = props.getPropertyAsStringList("ActiveTransCountItems");
			for(String itemName : itemList)
			{
				mainGroupItem.addTimeTraceItem(itemName);
			}
			itemList = props.getPropertyAsStringList("ActiveCountItems");
			for(String itemName : itemList)
			{
				mainGroupItem.addCountTraceItem(itemName);
			}
		}
		return mainGroupItem;
	}

	public ArrayList<TraceItem> getTraceItemList()
	{
		return getMainGroupItem().getTraceItemList();
	}

	public Collection<CountCalculator> getCounterList()
	{
		return getMainGroupItem().getCounterList();
	}

	public CountCalculator getCounter(String seriesName)
	{
		return getMainGroupItem().getCounter(seriesName);
	}

	public Collection<NestedTraceItem> getNestedTraceItemList()
	{
		return getMainGroupItem().getNestedTraceItemList();
	}

	public Set<String> getNestedTraceItemKeys()
	{
		return getMainGroupItem().getNestedTraceItemKeys();
	}

	public NestedTraceItem getNestedTraceItem(String seriesName)
	{
		return getMainGroupItem().getNestedTraceItem(seriesName);
	}

	public Collection<AvTransTimeCalculator> getTransCalculatorList()
	{
		return getMainGroupItem().getTransCalculatorList();
	}

	public AvTransTimeCalculator getTransCalculator(String seriesName)
	{
		return getMainGroupItem().getTransCalculator(seriesName);
	}

	public Collection<SrcFileLineTimeCalculator> getSrcFileLineCalculatorList()
	{
		return getMainGroupItem().getSrcFileLineCalculatorList();
	}

	public SrcFileLineTimeCalculator getSrcFileLineCalculator(String seriesName)
	{
		return getMainGroupItem().getSrcFileLineCalculator(seriesName);
	}

	// ------------------------------------------------------------------------

	@Override
	public IndentChange getIndentLevelChange(SmTraceLine traceLine)
	{
		// Maps a message prefix to an indent change. Enter function and Leave function count when
		// ThreadInfo.indentOnEnterLeave is set, Start of call and Return from call count when
		// indentOnStartReturn is set, and Dequeuing a resets when either is set. A null message is
		// printed and treated as empty, which gives Unchanged.
		String prefix = "";
		String msg = traceLine.getMessage();
		if(msg == null)
		{
			System.out.println("Found null message "+traceLine);
			System.out.println("Found null message "+traceLine.getSrcFile());
			System.out.println("Found null message "+traceLine.getTraceLineSeqNum());
			msg = "";
		}
		if (msg.startsWith("Enter function"))
		{
			if (ThreadInfo.indentOnEnterLeave)
			{
				return IndentChange.Increment;
			}
		}
		else if (msg.startsWith("Leave function"))
		{
			if (ThreadInfo.indentOnEnterLeave)
			{
				return IndentChange.Decrement;
			}
		}
		else if (msg.startsWith("Start of call"))
		{
			if (ThreadInfo.indentOnStartReturn)
			{
				return IndentChange.Increment;
			}
		}
		else if (msg.startsWith("Return from call"))
		{
			if (ThreadInfo.indentOnStartReturn)
			{
				return IndentChange.Decrement;
			}
		}
		else if(msg.startsWith("Dequeuing a"))
		{
			if(ThreadInfo.indentOnEnterLeave || ThreadInfo.indentOnStartReturn)
			{
				return IndentChange.Reset;
			}
		}
		
		
		return IndentChange.Unchanged;
	}
	
	/**
	 * Applies the change without decrementing below zero; level 0 with a Decrement stays 0, and
	 * Reset gives 0 from any level.
	 */
	@Override
	public int getNewIndentLevel(SmTraceLine traceLine, int indentLevel)
	{
		IndentChange indentChange = getIndentLevelChange(traceLine);
		
		int newIndentLevel = indentLevel;
		switch(indentChange)
		{
		case Unchanged:
			break;
		case Increment:
			newIndentLevel++;
			break;
		case Decrement:
			if(newIndentLevel > 0)
			{
				newIndentLevel--;
			}
			break;
		case Reset:
			newIndentLevel = 0;
			break;
		}
		
		return newIndentLevel;
	}

	/**
	 * Opening lines are padded at the current level and then raise it; closing lines lower it
	 * first and then pad, so each pair lines up. At level 2, Enter function is padded with 4
	 * spaces and returns 3, and the matching Leave function drops back to 2 and is also padded
	 * with 4 spaces. Dequeuing a resets to 0 when either indent option is on.
	 */
	@Override
	public int writeTrace(int indentLevel, PrintWriter writer, SmTraceLine traceLine)
	{
		String prefix = "";
		String msg = traceLine.getMessage();
		if(msg == null)
		{
			System.out.println("Found null message "+traceLine);
			System.out.println("Found null message "+traceLine.getSrcFile());
			System.out.println("Found null message "+traceLine.getTraceLineSeqNum());
			msg = "";
		}
		if (msg.startsWith("Enter function"))
		{
			prefix = Utils.buildPad(indentLevel * 2, ' ');
			if (ThreadInfo.indentOnEnterLeave)
			{
				indentLevel++;
			}
		}
		else if (msg.startsWith("Leave function"))
		{
			if (ThreadInfo.indentOnEnterLeave && indentLevel > 0)
			{
				indentLevel--;
			}
			prefix = Utils.buildPad(indentLevel * 2, ' ');
		}
		else if (msg.startsWith("Start of call"))
		{
			prefix = Utils.buildPad(indentLevel * 2, ' ');
			if (ThreadInfo.indentOnStartReturn)
			{
				indentLevel++;
			}
		}
		else if (msg.startsWith("Return from call"))
		{
			if (ThreadInfo.indentOnStartReturn && indentLevel > 0)
			{
				indentLevel--;
			}
			prefix = Utils.buildPad(indentLevel * 2, ' ');
		}
		else if(msg.startsWith("Dequeuing a"))
		{
			if((ThreadInfo.indentOnEnterLeave || ThreadInfo.indentOnStartReturn) && indentLevel > 0)
			{
				indentLevel = 0;
			}
			prefix = Utils.buildPad(indentLevel * 2, ' ');
		}
		else
		{
			prefix = Utils.buildPad(indentLevel * 2, ' ');
		}
		// The pad only appears in the written line when field reordering and message indenting are
		// both on; otherwise formatForLongTransReport returns the raw line.
		String line = formatForLongTransReport(prefix,traceLine);
		writer.println(line);
		return indentLevel;
	}
	
	// Appends a known field to the result and removes it from the map, so only
	// the remaining columns are appended afterwards
    public boolean moveField(SmTraceLineFmt.KnownFields field,SmTraceLine traceLine,HashMap<String,String> fieldMap,StringBuilder result,StringBuilder resultFmt,String prefix)
    {
        // Returns false when the line has no value for the field, so callers can fall back to
        // another field. The Message value gets the indent pad when the indent option is on.
        String knownField = fieldMap.remove(field.toString());
        if(knownField != null)
        {
            result.append("[");
            if(field == SmTraceLineFmt.KnownFields.Message && ThreadInfo.isIndentLongTransReport())
            {
                result.append(prefix);
            }
            result.append(knownField);
            result.append("]");
            
            if(resultFmt != null)
            {
                resultFmt.append("[");
                resultFmt.append(field.toString());
                resultFmt.append("]");
            }
            
            return true;
        }
        return false;
    }
    
	/**
	 * Rebuilds the line as bracketed fields in a fixed order: Date, then PreciseTime or else Time,
	 * Pid, Tid, Message, and then any remaining columns in the order of the configured line
	 * format. Fields date, time, tid, message and one extra column give
	 * [date][time][tid][message][extra].
	 */
	@SuppressWarnings("unchecked")
	public String formatForLongTransReport(String prefix,SmTraceLine traceLine)
	{
	    if(!ThreadInfo.isReorderFieldsLongTransReport())
	    {
	        return traceLine.getRawDataLine();
	    }
	    
	    StringBuilder result = new StringBuilder();
	    StringBuilder resultFmt = null;
	    // The field-name layout is built only while none is recorded, so the first reordered line
	    // sets it for the run and later lines skip this work.
	    if(getTraceData().getTraceIndentLineFmt() == null)
	    {
	    	resultFmt = new StringBuilder();
	    }
	    // Cloned because moveField removes entries; this leaves the line's own map unchanged.
	    HashMap<String,String> fieldMap = (HashMap<String,String>)traceLine.getValueMap().clone();
	    moveField(SmTraceLineFmt.KnownFields.Date, traceLine,fieldMap,result,resultFmt,prefix);
	    boolean found = moveField(SmTraceLineFmt.KnownFields.PreciseTime, traceLine,fieldMap,result,resultFmt,prefix);
	    if(!found)
	    {
	        moveField(SmTraceLineFmt.KnownFields.Time, traceLine,fieldMap,result,resultFmt,prefix);
	    }
	    moveField(SmTraceLineFmt.KnownFields.Pid, traceLine,fieldMap,result,resultFmt,prefix);
	    moveField(SmTraceLineFmt.KnownFields.Tid, traceLine,fieldMap,result,resultFmt,prefix);
	    moveField(SmTraceLineFmt.KnownFields.Message, traceLine,fieldMap,result,resultFmt,prefix);
	    
	    ArrayList<String> fieldNames = getTraceData().getTraceLineFmt().getColumns();
	    for(String fieldName : fieldNames) 
        {
	        String value = fieldMap.get(fieldName);
	        if(value != null)
	        {
	            result.append("[");
	            result.append(value);
	            result.append("]");
	            
	            if(resultFmt != null)
	            {
	                resultFmt.append("[");
	                resultFmt.append(fieldName);
	                resultFmt.append("]");
	            }
	        }
        }
	    
	    if(resultFmt != null)
	    {
	    	getTraceData().setTraceIndentLineFmt(resultFmt.toString());
	    }
	    
	    return result.toString();
	}
	
    /**
     * Orders nested keys by the value from getNestedGraphReportMaxValue, largest first, and caches
     * each key's value so it is computed only once per sorter. Keys whose values are 5, 9 and 1
     * sort as 9, 5, 1.
     */
    class NestedGraphSorter implements Comparator<String>
    {
        HashMap<String,Double> lookupMap = new HashMap<String,Double>();
        String plotSortValue = null;
        NestedTraceItem nestedList = null;
        
        NestedGraphSorter(NestedTraceItem nestedList,String plotSortValue)
        {
            this.plotSortValue = plotSortValue;
            this.nestedList = nestedList;
        }
        
        Double getValue(String keyName)
        {
            Double value = lookupMap.get(keyName);
            if(value == null)
            {
                NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
                value = getNestedGraphReportMaxValue(graphItemGroup,plotSortValue);
                lookupMap.put(keyName, value);
            }
            return value;
        }
        
        public int compare(String o1, String o2)
        {
            Double v1 = getValue(o1);
            Double v2 = getValue(o2);
            // Comparing v2 with v1 reverses the natural order, which gives descending values.
            return v2.compareTo(v1);
        }
    }

	
}
