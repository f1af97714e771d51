/*
 * Pulls server statistics out of trace logs into CSV files and turns them into a PDF report of
 * charts. processFiles reads each trace file through a TraceLogReader. Every line feeds the
 * per-source-line error tally and the time-bucketed other-stats counters. Connection and
 * thread-pool lines found inside a System Statistics block are rewritten into comma-separated
 * rows. The CSV writers open lazily on first use and are closed after the last file. runReport
 * then reads the CSVs back into RptData column maps and charts the chosen columns, runMultiReport
 * does the same across several extract directories, and runCmdLine picks among these from the
 * arguments.
 */
package com.ca.siteminder.policystatsanalysis2.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.CountFilterReader;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SmPolicyStatsMain_Orig extends SmPolicyTraceMain_Abstract {
  /**
   * Keys for the per-item properties; each is looked up by its enum name through toString, so
   * renaming a constant changes the property key it reads.
   */
  enum ParamKey { 
    ConnectionReportColumns, 
    ThreadReportColumns,
    QueueReportColumns,
    
    OtherStatsTimeIntervalMin, OtherStatsReportColumns, 
    
    MultiConnectionReportColumns, MultiThreadReportColumns, MultiQueueReportColumns, 
  };

  /**
   * The three thread-pool line layouts the parser tells apart; the detected one decides both the
   * thread CSV header and which fields that CSV carries.
   */
  enum SmPsLogVersion {
    Version_SM6SP4,
    Version_SM6SP5,
    Version_SM12SP3
  };
  
  /**
   * Bytes of fully processed files so far, used as the base of the progress value while a file is
   * part-read.
   */
  long totalBytesRead = 0;
  long scaleSize = 1; 

  /**
   * Writes go into the run's report directory from traceData, unlike the two-argument overload,
   * which rebuilds a path under a given parent directory.
   */
  File getReportFile(String name) {
    return new File(getReportDir(), name);
  }
  
  File getConnectionReportFile() {
    return getReportFile(statsConnectionsLogFilename);
  }
  
  File getThreadReportFile() {
    return getReportFile(statsThreadsLogFilename); 
  }

  File getOtherStatsReportFile() {
    return getReportFile(statsOtherLogFilename );
  }

  public void runExtract() {
    processFiles();
    
  }
  
  /**
   * Resets per-run state so a second run starts with no open writers and no detected log version,
   * and sizes the progress bar to the sum of all input file lengths.
   */
  void initReport() {
    outConnections = null;
    outThreads = null; 
    outOtherStats = null; 

    smPsLogVersion = null; 

    // Progress is measured in characters read against file bytes, so the limit is the total length
    // of all trace files; for example, files of 2 MB and 3 MB give a limit of 5 MB.
    long totalSize = 0;
    for (File file : traceData.getTraceFiles()) {
      totalSize += file.length(); 
    }
    traceData.initRun();
    progressTracker.setProgressLimit(totalSize);
    progressTracker.start();    
    totalBytesRead = 0; 
  }

  /**
   * Opens the connections CSV on first call and writes its header once; later calls return the
   * same writer until processFiles closes it and clears the field.
   */
  PrintWriter getOutConnections() {
    try { 
      if (outConnections == null) {
        outConnections = new PrintWriter(new FileWriter(getConnectionReportFile()));
        outConnections.println("Time,Current,Max,Limit,Exceeded limit");
      }
      return outConnections; 
    } catch (Exception e) {
      throw new RuntimeException(e); 
    }
  }
  
  /**
   * Opens the threads CSV on first call, choosing the header that matches the detected thread-line
   * layout so that the column count lines up with the rows formatThreads writes.
   */
  PrintWriter getOutThreads() {
    try {  
      if (outThreads == null) {
        outThreads = new PrintWriter(new FileWriter(getThreadReportFile()));

        // formatThreads normally sets the version before its first call here; this fallback only
        // covers a call made before any thread line has been seen.
        if (smPsLogVersion == null) 
          smPsLogVersion = SmPsLogVersion.Version_SM6SP5;  
        if (smPsLogVersion == SmPsLogVersion.Version_SM6SP4)
          outThreads.println("Time, Msgs, Waits, Misses, Max Depth, Current Threads, Max Threads");
        else if (smPsLogVersion == SmPsLogVersion.Version_SM12SP3)
          outThreads.println("Time, Msgs, Waits, Misses, Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth, Current Threads, Max Threads");
        else
          outThreads.println("Time, Msgs, Waits, Misses, Priority Ratio, Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth, Current Threads, Max Threads");
      }
      return outThreads; 
    } catch (Exception e) {
      throw new RuntimeException(e); 
    }
  }
  

  /**
   * Drives the whole extract: initialise, scan each file, close the CSV writers, write the
   * other-stats and error-line CSVs, then build the PDF from what was written.
   */
  public void processFiles() {
    try {
      initReport();
      // Cancellation is checked here between files and also per line inside processFile, so a
      // cancel stops the current file early and is then acted on before the next one.
      for (File file : traceData.getTraceFiles()) {
        // A cancel closes the writers and returns here without building the report.
        if (progressTracker.isCancelled()) {
          if (outConnections != null) outConnections.close();
          if (outThreads != null) outThreads.close();
          if (outOtherStats != null) outOtherStats.close();
          progressTracker.stop("Cancelled");
          return;  
        }
        progressTracker.setCurrentItemName(file.getName());
        processFile(file); 
        // processFile leaves its counting reader open, so it is closed here after each file.
        countreader.close();
        totalBytesRead += file.length();
        setMonitorValue(totalBytesRead); 
      }
      progressTracker.stop("Scan Completed");
      
      // The CSV files must be flushed and closed before runReport, because runReport reads them
      // back from disk.
      if (outConnections != null) {
        outConnections.flush();
        outConnections.close();
        outConnections = null; 
      }
      if (outThreads != null) {
        outThreads.flush();
        outThreads.close();
        outThreads = null; 
      }
      // The last other-stats bucket is still held in memory until this call writes it.
      finishOtherStats(); 
      
      // The error-line CSV is always written, even with no ERROR lines, so runReport always finds
      // a file with at least a header.
      errorLineData.writeAll(getReportFile(statsSrcLineErrorCountFilename )); 
      
      runReport(); 
      
    } catch (RuntimeException e) {
      // Runtime exceptions and Errors are logged and rethrown unchanged; any other Throwable is
      // logged and wrapped so the method need not declare checked exceptions.
      Utils.logException(e);
      throw e; 
    } catch (java.lang.Error e) {
      Utils.logException(e);
      throw e; 
    } catch (Throwable e) {
      Utils.logException(e);
      throw new RuntimeException(e); 
    }
    
  }
  
  /**
   * Kept as a field so processFiles can close it and the progress update can read how many
   * characters have been consumed.
   */
  CountFilterReader countreader = null; 
  /**
   * Reads one trace file line by line; every parsed line goes to the error tally and the
   * other-stats bucket, and only lines between a System Statistics marker and a separator line are
   * checked for connection and thread-pool data.
   */
  void processFile(File file) throws Exception {
    System.out.println("Processing file :"  + file.getName());
    countreader = new CountFilterReader(new InputStreamReader(new FileInputStream(file)));
    BufferedReader in = new BufferedReader(countreader);
    // The CountFilterReader sits below the BufferedReader, so its count includes read-ahead
    // buffering rather than exactly the lines handed out.
    TraceLogReader reader = getBufferedReader(in, file); 
    
    // True while inside a statistics block; it carries across lines within one file and starts
    // false for each file.
    boolean extracting = false; 
    
    // The progress bar is updated only when the counter passes 500, that is once every 501 lines,
    // to keep UI updates cheap.
    int monUpdateCounter = 0;
    for ( ; !progressTracker.isCancelled(); ) {
      SmTraceLine traceLine = reader.readNext(); 
      if (traceLine == null) 
        break; 
      
      if (++monUpdateCounter > 500) {
        setMonitorValue(totalBytesRead + countreader.getCount());
        monUpdateCounter = 0; 
      }
      
      // Error counting and bucketing run on every line, not only inside statistics blocks.
      errorLineData.parseLine(traceLine); 
      
      collectOtherStats(traceLine); 
      
      String line = traceLine.getRawDataLine(); 
      // [INFO][ System Statistics ] 
      
      if (line.indexOf("System Statistics") != -1)
        extracting = true; 
      
      
      // Both the Connections and Thread pool checks run on the same line, so a line containing
      // both texts would be written to both CSVs.
      if (extracting) {
        
        if (line.indexOf("Connections") != -1) {
//      [INFO][ Connections: Current=0 Max=0 Limit= 0 Exceeded limit=0 ] 
          formatConnections(traceLine); 
        }
        
        if (line.indexOf("Thread pool:") != -1) {
// [INFO][ Thread pool: Msgs= 0 Waits= 0 Misses= 0 Max Depth= 0 Current= 0  Max Threads= 0 ] 
          formatThreads(traceLine); 
        }
// [INFO][ =================================================================================== ] 
        if (line.indexOf("[INFO][ ===================================================================================]") != -1)
          extracting = false; 
        // The separator appears in two bracket layouts; either one ends the block.
        if (line.indexOf("[INFO] ===================================================================================") != -1)
          extracting = false; 

      
      }
    }
    
  }
  
  
  /**
   * Separator placed in place of each field label; the spaces in it are later stripped by the
   * remove-all-spaces step, leaving a plain comma.
   */
  String delim = ", "; 
  PrintWriter outConnections = null;
  PrintWriter outThreads = null; 
  PrintWriter outOtherStats = null; 
  /**
   * Turns a connection line into one CSV row by replacing each label with a comma and removing all
   * spaces; for the message " Connections: Current=3 Max=7 Limit= 256 Exceeded limit=0 " this
   * gives ",3,7,256,0", and prefixing the DateTime gives a row of five columns.
   */
  void formatConnections(SmTraceLine traceLine) throws Exception {
    String msg = traceLine.getValue("Message"); 
// Connections: Current=0 Max=0 Limit= 0 Exceeded limit=0  
    msg = msg.replaceFirst(" Connections:", ""); 
    msg = msg.replaceFirst(" Current=", delim); 
    msg = msg.replaceFirst(" Max=", delim); 
    msg = msg.replaceFirst(" Limit=", delim); 
    msg = msg.replaceFirst(" Exceeded limit=", delim); 
    // The pattern " *" matches every run of spaces, including empty runs, so the effect is to
    // remove all spaces; the DateTime is prefixed afterwards so its own spaces survive.
    msg = msg.replaceAll(" *", ""); 

    msg = traceLine.getValue("DateTime") + msg; 
    getOutConnections().println(msg); 
  }
  
  /**
   * Full-line patterns for each known thread-pool layout, tried from the most specific; only used
   * once per run to detect the layout.
   */
  Pattern threadFmtR12Sp3 = Pattern.compile("Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ Max HP Msg= *\\d+ Max NP Msg= *\\d+ Current Depth= *\\d+ Max Depth= *\\d+ Current High Depth= *\\d+ Current Norm Depth= *\\d+ Current Threads= *\\d+ Max Threads= *\\d+"); 
  // Thread pool: Msgs= 0 Waits= 0 Misses= 0 Priority Ratio= 10 Max HP Msg= 0 Max NP Msg= 0 Current Depth= 0 Max Depth= 0   Current High Depth=  0 Current Norm Depth= 0 Current Threads= 0 Max Threads= 0  
  Pattern threadFmtR6Sp5 = Pattern.compile("Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ PriorityRatio= *\\d+ Max HP Msg= *\\d+ Max NP Msg= *\\d+ Current Depth= *\\d+ Max Depth= *\\d+ Current High Depth=  *\\d+ Current Norm Depth= *\\d+ Current Threads= *\\d+ Max Threads= *\\d+"); 
  // Thread pool: Msgs= 0 Waits= 0 Misses= 0 Max Depth= 0 Current= 0  Max Threads= 0 
  Pattern threadFmtR6Sp4 = Pattern.compile("Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ Max Depth= *\\d+ Current(?: Threads)?= *\\d+ +Max Threads= *\\d+");
  
  /**
   * Detected once per run from the first thread-pool line and then kept for every later line,
   * including lines in later files; initReport resets it.
   */
  SmPsLogVersion smPsLogVersion = null; 
  /**
   * Rewrites a thread-pool line into a CSV row, first detecting the log layout if not yet known;
   * the replacements only swap labels for commas, so the row keeps the fields in the order the
   * message lists them, which is the order the matching header assumes.
   */
  void formatThreads(SmTraceLine traceLine) throws Exception {
    String msg = traceLine.getValue("Message"); 
    
    // Detection order matters: the 12SP3 pattern is tried first, then 6SP5 with the priority
    // ratio, then the short 6SP4 form; a line matching none is treated as 6SP5 with a warning.
    if (smPsLogVersion == null) {
      Matcher match = threadFmtR12Sp3.matcher(msg);
      if (match.find())
        smPsLogVersion = SmPsLogVersion.Version_SM12SP3; 

      if (smPsLogVersion == null) {
        match = threadFmtR6Sp5.matcher(msg);
        if (match.find())
          smPsLogVersion = SmPsLogVersion.Version_SM6SP5; 
      }

      if (smPsLogVersion == null) {
        match = threadFmtR6Sp4.matcher(msg);
        if (match.find())
          smPsLogVersion = SmPsLogVersion.Version_SM6SP4; 
      }

      if (smPsLogVersion == null) {        
        System.out.println("Warning : Unable to match exact version string - assing SM 6 Sp5 thread fmt"); 
        smPsLogVersion = SmPsLogVersion.Version_SM6SP5; 
      }
      System.out.println("Found : Thread Stats line version : " + smPsLogVersion ); 
      
    }
    //Formats 
    //      31132 : 4/9/2009 22:06:54.133 UTC : INFO  ` System Statistics ` : [INFO][ Thread pool: Msgs= 0 Waits= 0 Misses= 0 Max Depth= 0 Current= 0  Max Threads= 0 ] 
    msg = msg.replaceFirst(" Thread pool:", ""); 
    // Each label is replaced at most once; labels absent from this layout simply do not match and
    // leave the message unchanged.
    msg = msg.replaceFirst(" Msgs=", delim);    // time, msgs, waits, misses, max depth, current, max threads
    msg = msg.replaceFirst(" Waits=", delim);
    msg = msg.replaceFirst(" Misses=", delim);
    
    //r6sp5
    msg = msg.replaceFirst(" Priority ?Ratio=", delim);
    
    // For a 6SP4 line such as " Thread pool: Msgs= 5 Waits= 0 Misses= 1 Max Depth= 2 Current= 4
    // Max Threads= 8 " only the Msgs, Waits, Misses, Max Depth, Current and Max Threads
    // replacements apply, giving ",5,0,1,2,4,8" once spaces are removed.
    msg = msg.replaceFirst(" Max HP Msg=", delim); 
    msg = msg.replaceFirst(" Max NP Msg=", delim);

    // Labels such as " Current Depth=" and " Current=" do not overlap, because the shorter one
    // needs '=' right after "Current", so the order of these replacements does not change the
    // result.
    msg = msg.replaceFirst(" Current Depth=", delim);
    msg = msg.replaceFirst(" Current High Depth=", delim);
    msg = msg.replaceFirst(" Max Depth=", delim);
    msg = msg.replaceFirst(" Current Norm Depth=", delim);
    
    msg = msg.replaceFirst(" Current Threads=", delim);
    msg = msg.replaceFirst(" Current=", delim);
    msg = msg.replaceFirst(" Max Threads=", delim);
    // Removes all remaining spaces, including the padding after each '=' and the doubled spaces
    // between fields.
    msg = msg.replaceAll(" *", ""); 

    msg = traceLine.getValue("DateTime") + msg; 
    getOutThreads().println(msg); 
        
  }

  /**
   * -1 marks the value as not yet read; once read it is cached for the rest of the object's life.
   */
  long otherStatsTimeInterval = -1; 
  /**
   * Reads the bucket length in minutes from the properties (default 10) and converts it to
   * milliseconds; the default gives 10 * 60 * 1000 = 600000.
   */
  long getOtherStatsTimeInterval() {
    if (otherStatsTimeInterval == -1) {
      long value = getTraceItemProperties().getPropertyAsLong(ParamKey.OtherStatsTimeIntervalMin.toString(), 10);
      // minutes to millis 
      otherStatsTimeInterval = (value * 60L * 1000L); 
    }
    return otherStatsTimeInterval; 
  }
  
  /**
   * Counters for one time bucket that starts at the timestamp of its first line; one row is
   * written per bucket, so a gap with no trace lines produces no rows.
   */
  class OtherStats {
    SmTraceLine startLine = null; 
    long startTime = 0; 
    long errorCount = 0; 
    long infoCount = 0;
    long errorAuthUserCount = 0;
    long closeIdleCount = 0; 
    long closeAcceptCount = 0; 
    long failoverLDAP = 0; 
    OtherStats(SmTraceLine startLine) {
      this.startLine = startLine; 
      startTime = startLine.getTimestamp().getTime(); 
    }
    
    /**
     * A line belongs to the bucket while it is less than one interval after the start; with the
     * default 600000 ms and a start of 10:00:00.000, a line at 10:09:59.999 is inside and one at
     * 10:10:00.000 starts a new bucket.
     */
    boolean isWithinMatchTime(SmTraceLine traceLine) { 
      long traceTime = traceLine.getTimestamp().getTime();
      long deltaTime = traceTime - startTime; 
      if (deltaTime < getOtherStatsTimeInterval()) 
        return true;
      return false; 
    }
    
    /**
     * ERROR lines are split into invalid-credential authentication failures and other errors, so
     * the two counts never overlap; INFO lines are classified into the three connection or
     * failover kinds, but infoCount still counts every INFO line, including those.
     */
    void parseLine(SmTraceLine traceLine) {
      String msg = traceLine.getValue("Message");
      String msgLevel = traceLine.getValue("MsgLevel"); 
    //  [ERROR][ Failing over to '<host>:<port>,<host>:<port>' ]
    //  [INFO][ Closing Idle connection for session id ff0f66f6_2bf2*352d*9c42*418d]
    //  [INFO][ Closing accepted connection for session id ff0f66f6_107f*1364*3293*9c35] 
      if (msgLevel.equals("ERROR")) {
        if (msg.startsWith(" (AuthenticateUser") && msg.endsWith("Invalid credentials")) {
          errorAuthUserCount += 1; 
        } else {
          errorCount += 1;
        }
      } else if (msgLevel.equals("INFO")) {
        if (msg.matches(" Closing Idle connection for session.*"))
          closeIdleCount += 1; 
        else if (msg.matches(" Closing accepted connection for session.*"))
          closeAcceptCount += 1; 
        else if (msg.matches(" Failing over to.*"))
          failoverLDAP += 1; 
        infoCount += 1; 
      }

    }
    
    void writeHeader(PrintWriter out) {
      out.println("Time, Error Count, Info Count, Auth Fail Count, Close Idle Count, Close Accept Count, LDAP Failover Count");
    }
    
    /**
     * The row time is the DateTime of the bucket's first line, so row times follow the trace
     * rather than fixed clock boundaries.
     */
    void write(PrintWriter out) {
      String msg = startLine.getValue("DateTime"); 
      msg += ","+errorCount;
      msg += ","+infoCount;
      msg += ","+errorAuthUserCount;
      msg += ","+closeIdleCount;
      msg += ","+closeAcceptCount;
      msg += ","+failoverLDAP; 
      
      out.println(msg);
    }
  }
  
  /**
   * The bucket being filled; null before the first line of a run and right after it is written.
   */
  OtherStats otherStats = null; 
  /**
   * Appends the current bucket as one CSV row and clears it; the file and its header are created
   * with the first row, so a run with no lines creates no other-stats file.
   */
  void writeStats() {
    try {
    
      if (otherStats == null) {
        return;  
      }
      
      if (outOtherStats == null) {
        outOtherStats = new PrintWriter(new FileWriter(getOtherStatsReportFile()));
        otherStats.writeHeader(outOtherStats);
      }
      otherStats.write(outOtherStats); 
      // Clearing the bucket makes a second call, such as the one in finishOtherStats after a
      // bucket change, write nothing.
      otherStats = null; 

    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Adds a line to the open bucket while it is in range; otherwise writes the old bucket and
   * starts a new one anchored at this line, so every line is counted in exactly one bucket.
   */
  void collectOtherStats(SmTraceLine traceLine) throws Exception {
    if (otherStats != null) {
      //  Check if we are still within the sample period
      if (otherStats.isWithinMatchTime(traceLine)) {
        otherStats.parseLine(traceLine); 
        return; 
      } else {
        writeStats();
      }
    }
    otherStats = new OtherStats(traceLine); 
    otherStats.parseLine(traceLine); 
  }
  
  /**
   * Must run after the last line is read; otherwise the final partial bucket would not reach the
   * CSV.
   */
  void finishOtherStats() {
    writeStats();

    if (outOtherStats != null) {
      outOtherStats.flush();
      outOtherStats.close();
      outOtherStats = null; 
    }
  }
  
  /**
   * Tallies ERROR lines by source file value for the whole run; it is created once with this
   * object and not reset in initReport.
   */
  ErrorLineData errorLineData = new ErrorLineData();

  class ErrorLineData {
    /**
     * Error count per source key; lineError keeps the message of the first error seen for that
     * key.
     */
    HashMap<String, Long> lineMap = new HashMap(); 
    HashMap<String, String> lineError = new HashMap(); 
    ErrorLineData() {}
    
    /**
     * Only ERROR lines are counted; the first occurrence of a key both stores its message and
     * starts its count at 1.
     */
    void parseLine(SmTraceLine traceLine) {
      String msg = traceLine.getValue("Message");
      String line = traceLine.getValue("SrcFile");
      String msgLevel = traceLine.getValue("MsgLevel"); 
      
      if (msgLevel.equals("ERROR")) {

        Long value = lineMap.get(line); 
        if (value == null) {
          value = new Long(0); 
          lineError.put(line, msg);
        }
        value += 1; 
        lineMap.put(line, value); 
      }
    }
    
    /**
     * Writes the header and one row per source key; with no errors the file holds only the header.
     */
    void writeAll(File file) {
      try { 
        PrintWriter out = new PrintWriter( new FileWriter(file));
        writeHeader(out);
        writeMap(out); 
        
        out.flush();
        out.close(); 
      } catch (IOException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }
    
    void writeHeader(PrintWriter out) {
      out.println("SrcLine, Error Msg, Error Count"); 
    }
    
    void writeMap(PrintWriter out) {
      ArrayList<String> lineList = new ArrayList(); 
      lineList.addAll(lineMap.keySet()); 
      // Sorts keys by count, highest first, by comparing the second count to the first; keys with
      // equal counts keep no particular order because they come from a HashMap.
      Collections.sort(lineList, new Comparator<String>() {
        public int compare(String s1, String s2) {
          Long l1 = lineMap.get(s1); 
          Long l2 = lineMap.get(s2); 
          return l2.compareTo(l1);
        }
      });
      
      for (String key : lineList) {
        Long value = lineMap.get(key); 
        String msg = lineError.get(key); 
        // Commas are replaced because readData splits rows on every comma; a comma left in the
        // message would shift the count into a wrong column.
        msg = msg.replaceAll(",", " "); 
        out.println(key + "," + msg + "," + value);
      }
    }
    
  }
  
  /**
   * Builds the single-run PDF: title page and header, then the four CSVs read back from the
   * SMStatsReport folder under the input directory, then one chart section each for connections,
   * threads, queue depth, throughput, other stats and the most frequent errors.
   */
  void runReport() {    
// create pdf report from the extracted connection, thread, other stats and error line data
    File rptFile = traceData.getPDFReportFile();
    File rptImageDir= traceData.getOrCreateReportImageDir();     
    ReportWriter writer = new PdfReportWriter(rptFile, rptImageDir);
    
    writer.open();
    
    writer.addLine(" "); 
    String header = "Siteminder Policy Server Statistics Report";
    // The header gains the report name when given, and the log file name only when exactly one was
    // passed.
    if (rptName != null)
      header += " : " + rptName; 
    if (logFiles.size() == 1) 
      header += " : " + logFiles.get(0); 
    
    writer.addLine("Report Generated on : " + (new Date()).toString());
    writer.addLine(" "); 
    writer.addLine("Generated using CA Siteminder Support Tool: SMPolicyTraceAnalysis : "); 
    writer.addLine("Version : " + GuiUtil.getBuildTag());
    writer.addTitlePage(header, "", "Generated by Siteminder Support Tool: SMPolicyStatsAnalysis "); 
    
    writer.setHeader(header); 
    writer.setFooter("Report Generated : " + (new Date()).toString());
    
    // Each read throws a RuntimeException if its CSV is missing, which stops the report before any
    // chapter is written.
    RptData connRptData = readConnectionRptData(traceData.getInputDir().toString());
    RptData threadRptData = readThreadRptData(traceData.getInputDir().toString());
    RptData otherStatsRptData = readOtherStatsRptData(traceData.getInputDir().toString());
    RptData srcErrorLineRptData = readErrorLineRptData(traceData.getInputDir().toString());

    // Chart order and page breaks in the PDF follow the order of these calls.
    writer.startChapter("Report");
    generateConnectionReport(writer, connRptData); 
    generateThreadReport(writer, threadRptData); 
    
    writer.newPage();

    generateQueueReport(writer, threadRptData); 
    generateThroughputReport(writer, threadRptData);
    
    writer.newPage();
    generateOtherStatsReport(writer, otherStatsRptData);
    
    writer.newPage();
    generateErrorLineReport(writer, srcErrorLineRptData); 
    
    writer.endChapter();
    
    writer.save(); 
  }
  
  /**
   * Loads the connections CSV from the SMStatsReport folder of the given directory; the folder
   * path is used as the data set's name, which the combined report shows in series labels.
   */
  RptData readConnectionRptData(String extractDir) {
    try { 
      File file = getReportFile(extractDir, statsConnectionsLogFilename); 
      if (!file.exists()) {
        String msg = "File : " + file.getPath() + " does not exist"; 
        System.out.println(msg); 
        throw new RuntimeException(msg); 
      }
      
      BufferedReader reader = new BufferedReader(new FileReader(file)); 
      
      RptData rptData = new RptData(); 
      rptData.setFileName(extractDir); 
      readData(rptData, reader); 
      
      return rptData; 
      
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Same as the connection reader but for the threads CSV, which feeds the thread, queue and
   * throughput charts.
   */
  RptData readThreadRptData(String extractDir) {
    try { 
      File file = getReportFile(extractDir, statsThreadsLogFilename );
      if (!file.exists()) {
        String msg = "File : " + file.getPath() + " does not exist";
        System.out.println(msg); 
        throw new RuntimeException(msg); 
      }
      
      BufferedReader reader = new BufferedReader(new FileReader(file)); 
      
      RptData rptData = new RptData(); 
      rptData.setFileName(extractDir); 
      
      readData(rptData, reader); 
      return rptData; 
      
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads the other-stats CSV; it exists only if at least one trace line was bucketed during the
   * extract.
   */
  RptData readOtherStatsRptData(String extractDir) {
    try { 
      File file = getReportFile(extractDir, statsOtherLogFilename ); 
      if (!file.exists()) {
        String msg = "File : " + file.getPath() + " does not exist";
        System.out.println(msg); 
        throw new RuntimeException(msg); 
      }
      
      BufferedReader reader = new BufferedReader(new FileReader(file)); 
      
      RptData rptData = new RptData(); 
      rptData.setFileName(extractDir); 
      
      readData(rptData, reader); 
      return rptData; 
      
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }


  /**
   * Loads the error-line CSV, which the extract always writes.
   */
  RptData readErrorLineRptData(String extractDir) {
    try { 
      File file = getReportFile(extractDir, statsSrcLineErrorCountFilename ); 
      if (!file.exists()) {
        String msg = "File : " + file.getPath() + " does not exist";
        System.out.println(msg); 
        throw new RuntimeException(msg); 
      }
      
      BufferedReader reader = new BufferedReader(new FileReader(file)); 
      
      RptData rptData = new RptData(); 
      rptData.setFileName(extractDir); 
      
      readData(rptData, reader); 
      return rptData; 
      
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  
  /**
   * Splits a comma-separated property value (or the default) into a set of trimmed names, so extra
   * spaces around commas, as in the queue default, do not affect matching.
   */
  HashSet<String> getLookupSet(ParamKey key, String defaultValue) {

    HashSet<String> columns = new HashSet<String>(); 

    String value = getTraceItemProperties().getProperty(key.toString(), defaultValue); 
    String values[] = value.split(","); 
    for (String aval : Arrays.asList(values)) {
      aval = aval.trim(); 
      columns.add(aval); 
    }
    
    return columns; 
  }
  
  /**
   * Column-name sets, each built on first use and then cached for the object's lifetime.
   */
  HashSet<String> connRptColumns = null; 
  HashSet<String> threadRptColumns = null;
  HashSet<String> queueRptColumns = null; 
  HashSet<String> otherStatsRptColumns = null; 
  
  
  /**
   * Decides whether a CSV column is charted; the names must equal the header titles after
   * trimming, such as "Exceeded limit".
   */
  boolean isConnectionReportColumn(String title) {
    if (connRptColumns == null) {
      String defaultValue = "Current,Max,Limit,Exceeded limit" ; 
      connRptColumns = getLookupSet(ParamKey.ConnectionReportColumns, defaultValue); 
    }
    title = title.trim();
    return connRptColumns.contains(title); 
  }
    
  boolean isThreadReportColumn(String title) {
    if (threadRptColumns == null) {
      String defaultValue = "Current Threads, Max Threads" ; 
      threadRptColumns = getLookupSet(ParamKey.ThreadReportColumns, defaultValue); 
    }
    title = title.trim();
    return threadRptColumns.contains(title); 
  }
  
  boolean isQueueReportColumn(String title) {
    if (queueRptColumns == null) {
      String defaultValue = "Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth" ; 
      queueRptColumns = getLookupSet(ParamKey.QueueReportColumns, defaultValue); 
    }
    title = title.trim();
    return queueRptColumns.contains(title); 
  }

  boolean isOtherStatsReportColumn(String title) {
    if (otherStatsRptColumns == null) {
      String defaultValue = "Error Count,Auth Fail Count, Close Idle Count, LDAP Failover Count" ; 
      otherStatsRptColumns = getLookupSet(ParamKey.OtherStatsReportColumns, defaultValue); 
    }
    title = title.trim();
    return otherStatsRptColumns.contains(title); 
  }


  /**
   * One CSV held column by column: titles in header order and, for each title, its values as
   * strings in row order.
   */
  class RptData {
    String fileName = null; 
    
    void setFileName(String fileName) {
      this.fileName = fileName; 
    }
    String getName() {
      return fileName; 
    }
    
    List<String> titles = null; 
    List<String> getTitles() {return titles; } 
    
    HashMap<String, ArrayList<String>> colData = null; 
    HashMap<String, ArrayList<String>> getColData() { return colData; } 
   
    ArrayList<Date> times = null;
    /**
     * Parses the "Time" column into dates on first call and caches them; every CSV written here
     * starts with a Time column, and the chart methods pair these dates with each series by index.
     */
    ArrayList<Date> getTimesList() {
      if (times == null) {
        times = new ArrayList<Date>();
        ArrayList<String> timesRow = colData.get("Time"); 
        for (int i = 0 ; i < timesRow.size(); i++) {
          Date value = SmTraceLine.parseSmPsLogDateTimeFormat(timesRow.get(i));
          times.add(value); 
        }
      }
      return times; 
    }
  }
  
  /**
   * Reads a header line and then data rows into rptData; the header is split on commas and
   * trimmed, and each data value is stored untrimmed under the title at the same position.
   */
  void readData(RptData rptData, BufferedReader reader) {
    try {    
      String line = reader.readLine(); 
      //  read header 
      rptData.titles = new ArrayList<String>();
      // An empty file gives a null line here, so readData needs at least a header line.
      for (String title : Arrays.asList(line.split(","))) {
        rptData.titles.add(title.trim());
      }

      // create a structure to hold and collect data
      rptData.colData = new HashMap<String, ArrayList<String>>();
      List<String> titles = rptData.titles; 
      HashMap<String, ArrayList<String>> colData = rptData.colData;
      for (String title : titles) {
        colData.put(title, new ArrayList<String>());        
      }
      
      for ( ; ; ) {
        line = reader.readLine();
        if (line ==null) break;
        List<String> dataRow = Arrays.asList(line.split(",")); 
        // Values are matched to titles by position, so a row with fewer fields leaves later
        // columns shorter than the Time column.
        for (int i = 0; i < dataRow.size(); i++) {
          String title = titles.get(i);
          String value = dataRow.get(i); 
          ArrayList<String> colRow = colData.get(title); 
          colRow.add(value); 
        }
      }
      reader.close(); 
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * Parses each string as a long; values must hold no spaces or other characters, which the
   * extract ensures by removing spaces before writing.
   */
  ArrayList<Long> convertListToIntList(ArrayList<String> colRow) {
    ArrayList<Long> rowData = new ArrayList<Long>();
    for (String str: colRow) {
      long val = Long.parseLong(str); 
      rowData.add(val); 
    }

    return rowData;       
  }
  
  /**
   * Builds the property key prefix that each chart reads its settings from, for example
   * "Chart_Connections".
   */
  public static String buildChartKey(String chartName) {
    return "Chart_" + chartName; 
  }
 
  /**
   * Charts every connection column allowed by isConnectionReportColumn as its own time series on
   * one chart, starting from index 1 to skip the Time column.
   */
  void generateConnectionReport(ReportWriter writer, RptData rptData) 
  {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
     
    String chartName = "Connections";
    String chartKey = buildChartKey(chartName);
    chart.setChartFromProperties(getTraceItemProperties(), chartKey); 

    ArrayList<Date> times = rptData.getTimesList();

    List<String> titles = rptData.getTitles();
    for (int i = 1; i < titles.size(); i++) {
      String title = titles.get(i); 
      if (isConnectionReportColumn(title)) {
        ArrayList<String> colRow = rptData.getColData().get(title);
        ArrayList<Long> rowData = convertListToIntList(colRow);
        
        chart.addSeriesLong(rowData, times, title); 
      }
    }
 
    // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Connection Report", chart);
    writer.endSection(); 
  }
  
  void generateThreadReport(ReportWriter writer, RptData rptData) 
  {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    String chartName = "Threads"; 
    String chartKey = buildChartKey(chartName);
    chart.setChartFromProperties(getTraceItemProperties(), chartKey); 

    ArrayList<Date> times = rptData.getTimesList();
    
    List<String> titles = rptData.getTitles();
    for (int i = 1; i < titles.size(); i++) {
      String title = titles.get(i); 
      if (isThreadReportColumn(title)) {
        ArrayList<String> colRow = rptData.getColData().get(title);
        ArrayList<Long> rowData = convertListToIntList(colRow);
        
        chart.addSeriesLong(rowData, times, title); 
      }
    }
 
    // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Thread Report", chart);
    writer.endSection(); 
  }

  void generateQueueReport(ReportWriter writer, RptData rptData) 
  {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    String chartName = "QueueDepth"; 
    String chartKey = buildChartKey(chartName);
    chart.setChartFromProperties(getTraceItemProperties(), chartKey); 

    ArrayList<Date> times = rptData.getTimesList();
    
    List<String> titles = rptData.getTitles();
    for (int i = 1; i < titles.size(); i++) {
      String title = titles.get(i); 
      if (isQueueReportColumn(title)) {
        ArrayList<String> colRow = rptData.getColData().get(title);
        ArrayList<Long> rowData = convertListToIntList(colRow);
        
        chart.addSeriesLong(rowData, times, title); 
      }
    }
 
    // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Queue Depth Report", chart);
    writer.endSection(); 
    
  }

  /**
   * Charts messages processed per sample by differencing the cumulative "Msgs" column; the first
   * sample is 0 because there is no earlier value.
   */
  void generateThroughputReport(ReportWriter writer, RptData rptData) 
  {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    String chartName = "Throughput"; 
    String chartKey = buildChartKey(chartName);
    chart.setChartFromProperties(getTraceItemProperties(), chartKey); 

    ArrayList<Date> times = rptData.getTimesList();

    List<String> titles = rptData.getTitles();
    ArrayList<String> colRow = rptData.getColData().get("Msgs");      
    ArrayList<Long> rowData = convertListToIntList(colRow); 
    ArrayList<Long> deltaData = new ArrayList<Long>(); 
    for (int i = 0; i < rowData.size() ; i++) {
      Long value = rowData.get(i); 
      long deltaValue = -1; 
      if (i == 0) {
        deltaValue = 0;  
      } else {
        long prevValue = rowData.get(i-1); 
        // A drop in the counter is treated as a restart, so the new value itself is used; for Msgs
        // 100, 150, 30 the series is 0, 50, 30.
        if (value < prevValue ) {
          // reset or something. 
          deltaValue = value; 
        } else {
          deltaValue = value - prevValue; 
        }
      }
      deltaData.add(deltaValue);       
    }    
    chart.addSeriesLong(deltaData, times, "Num Msgs processed in Time interval"); 
      
   // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Throughput Report", chart);
    writer.endSection(); 
   
  }

  void generateOtherStatsReport(ReportWriter writer, RptData rptData) {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    String chartName = "OtherStats";
    String chartKey = buildChartKey(chartName);
    
    chart.setChartFromProperties(getTraceItemProperties(), chartKey);
    
    // Passes the bucket length in readable form to the chart, so its configured title can show the
    // time step.
    chart.addNameVariable("TimeStep", Utils.convertMilliToHuman(getOtherStatsTimeInterval()));

    ArrayList<Date> times = rptData.getTimesList();
    List<String> titles = rptData.getTitles();
    for (int i = 1; i < titles.size(); i++) {
      String title = titles.get(i); 
      if (isOtherStatsReportColumn(title)) {
        ArrayList<String> colRow = rptData.getColData().get(title);
        ArrayList<Long> rowData = convertListToIntList(colRow);
        
        chart.addSeriesLong(rowData, times, title); 
      }
    }
 
    // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Other Stats Report", chart);
    writer.endSection(); 
  }  
  
  /**
   * Draws a horizontal bar per source key with its error count, in the descending order the CSV
   * was written, labelled with the stored error message.
   */
  void generateErrorLineReport(ReportWriter writer, RptData rptData) {
    SMHorizBarChart chart = new SMHorizBarChart();
    String chartName = "MostFrequentErrors"; 
    String chartKey = buildChartKey(chartName);
    
    chart.setChartFromProperties(getTraceItemProperties(), chartKey);
    
    // These lookups use the exact header titles written by ErrorLineData.writeHeader; a renamed
    // header would make them return null.
    ArrayList<String> srcLineRow = rptData.getColData().get("SrcLine");      
    ArrayList<String> errLineRow = rptData.getColData().get("Error Msg");      
    ArrayList<String> errCountRow = rptData.getColData().get("Error Count");      

    ArrayList<Long> rowData = convertListToIntList(errCountRow);
    
    chart.addSeries(rowData, srcLineRow, errLineRow,  "Errors per src Line"); 
 
    // add chart to report    
    writer.startSection(chartName );
    writer.addChart("Errors per SM PS Log Report", chart);
    writer.endSection(); 
  }  
  
  /**
   * Name of the CSV folder under each directory read by the report methods.
   */
  String rptDirName = "SMStatsReport"; 
  
  String rawStatsLogFile = "smps_rawstats.log"; 
  String statsConnectionsLogFilename = "smps_stats_connections.csv"; 
  String statsThreadsLogFilename = "smps_stats_threads.csv"; 
  String statsOtherLogFilename = "smps_stats_other.csv";
  String statsSrcLineErrorCountFilename = "smps_srcline_errorcount.csv"; 
  
  /**
   * Builds a combined PDF in the working directory from several extract directories given as the
   * command-line entries, overlaying each directory's series on shared connection, thread, queue
   * and throughput charts; any failure is printed and the report is abandoned.
   */
  void runMultiReport() {
    try { 
// create combined pdf report of connections and threads over time
      File rptFile = new File("Combined Policy Server Stats Report.pdf");
      File rptImageDir= new File("Combined Policy Server Stats Report-images");
      ReportWriter writer = new PdfReportWriter(rptFile, rptImageDir);
      
      writer.open();
      
      writer.addLine(" "); 
      String header = "Siteminder Policy Server Statistics Report";
      // Sets the field, so the default name stays in rptName afterwards.
      if (rptName == null) 
        rptName = "Combined Policy Server Report"; 
      header += " : " + rptName; 

      
      writer.addLine("Report Generated on : " + (new Date()).toString());
      writer.addLine(" "); 
      writer.addTitlePage(header, "", "Generated by Siteminder Support Tool: SMPolicyStatsAnalysis"); 
      
      writer.setHeader(header); 
      writer.setFooter("Report Generated : " + (new Date()).toString());
      
      // for each sub-dir, load up the stats     
      ArrayList<RptData> connRptDataList = new ArrayList<RptData>(); 
      ArrayList<RptData> threadRptDataList = new ArrayList<RptData>();

      // Every entry must contain SMStatsReport with both the connection and thread CSVs, or the
      // read throws and the whole combined report stops.
      for (String fileName : logFiles) {
        RptData connRptData = readConnectionRptData(fileName);
        connRptDataList.add(connRptData);
  
        RptData threadRptData = readThreadRptData(fileName);
        threadRptDataList.add(threadRptData);
      }
      
      generateMultiConnectionReport(writer, connRptDataList); 
      generateMultiThreadReport(writer, threadRptDataList); 
      writer.newPage();
      generateMultiQueueReport(writer, threadRptDataList);
      generateMultiThroughputReport(writer, threadRptDataList);
  
      writer.save(); 
    } catch (Exception e) {
      e.printStackTrace(); 
    }
  }
  
  /**
   * Multi-report column choice, with narrower defaults so that a combined chart shows one series
   * per directory.
   */
  boolean isMultiConnectionReportColumn(String title) {
    if (connRptColumns == null) {
      String defaultValue = "Current" ; 
      connRptColumns = getLookupSet(ParamKey.MultiConnectionReportColumns, defaultValue); 
    }
    title = title.trim();
    return connRptColumns.contains(title); 
  }

  boolean isMultiThreadReportColumn(String title) {
    if (threadRptColumns == null) {
      String defaultValue = "Current Threads" ; 
      threadRptColumns = getLookupSet(ParamKey.MultiThreadReportColumns, defaultValue); 
    }
    title = title.trim();
    return threadRptColumns.contains(title); 
  }

  boolean isMultiQueueReportColumn(String title) {
    if (queueRptColumns == null) {
      String defaultValue = "Current Depth" ; 
      queueRptColumns = getLookupSet(ParamKey.MultiQueueReportColumns, defaultValue); 
    }
    title = title.trim();
    return queueRptColumns.contains(title); 
  }
  
  /**
   * Series are labelled with the source directory and column, such as "run1(Current)", so lines
   * from different directories can be told apart.
   */
  void generateMultiConnectionReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    chart.setLabels("Policy Server Connections over Time", "Time", "Number Connections");

    for (RptData rptData : rptDataList) {
      ArrayList<Date> times = rptData.getTimesList();
      
      List<String> titles = rptData.getTitles();
      for (int i = 1; i < titles.size(); i++) {
        String title = titles.get(i); 
        if (isMultiConnectionReportColumn(title)) {
          ArrayList<String> colRow = rptData.getColData().get(title);
          ArrayList<Long> rowData = convertListToIntList(colRow);
          
          chart.addSeriesLong(rowData, times, rptData.getName() +"(" + title + ")"); 
        }
      }
    
    }
    // add chart to report    
    writer.addLine("Connection Report");
    writer.addChart("Connection Report", chart);
  }
  
  void generateMultiThreadReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    chart.setLabels("Policy Server Threads over Time", "Time", "Number Threads");
    
    for (RptData rptData : rptDataList) {
      
      ArrayList<Date> times = rptData.getTimesList();
      
      List<String> titles = rptData.getTitles();
      for (int i = 1; i < titles.size(); i++) {
        String title = titles.get(i); 
        if (isMultiThreadReportColumn(title)) {
          ArrayList<String> colRow = rptData.getColData().get(title);
          ArrayList<Long> rowData = convertListToIntList(colRow);
          
          chart.addSeriesLong(rowData, times, rptData.getName() +"(" + title + ")"); 
        }
      }
    }
    
    // add chart to report    
    writer.addChart("Thread Report", chart);
  }

  void generateMultiQueueReport(ReportWriter writer, ArrayList<RptData> rptDataList) {  
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
    chart.setLabels("Queue Depth over Time", "Time", "Number");  
    for (RptData rptData : rptDataList) {
  
      ArrayList<Date> times = rptData.getTimesList();
  
      List<String> titles = rptData.getTitles();
      for (int i = 1; i < titles.size(); i++) {
        String title = titles.get(i); 
        if (isMultiQueueReportColumn(title)) {

          ArrayList<String> colRow = rptData.getColData().get(title);
          ArrayList<Long> rowData = convertListToIntList(colRow);
          
          chart.addSeriesLong(rowData, times, rptData.getName() +"(" + title + ")"); 
        }
      }
    }
    
    // add chart to report    
    writer.addChart("Queue Depth Report", chart);
  }
  
  /**
   * Applies the same per-sample differencing as the single report to each directory, labelling
   * each series with the directory name only.
   */
  void generateMultiThroughputReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
    SMTimeSeriesChart chart = new SMTimeSeriesChart();
     chart.setLabels("Msg Throughput over Time", "Time", "Number");
     for (RptData rptData : rptDataList) {
    
     ArrayList<Date> times = rptData.getTimesList();
    
     List<String> titles = rptData.getTitles(); 
     ArrayList<String> colRow = rptData.getColData().get("Msgs");      
     ArrayList<Long> rowData = convertListToIntList(colRow); 
     ArrayList<Long> deltaData = new ArrayList<Long>(); 
     for (int i = 0; i < rowData.size() ; i++) {
       Long value = rowData.get(i); 
       long deltaValue = -1;  
       if (i == 0) {
         deltaValue = 0;  
       } else {
         long prevValue = rowData.get(i-1); 
         if (value < prevValue ) {
           // reset or something. 
           deltaValue = value; 
         } else {
           deltaValue = value - prevValue; 
         }
       }
       deltaData.add(deltaValue);
     }    
     chart.addSeriesLong(deltaData, times, rptData.getName()); 
       
    }
   
   // add chart to report    
   writer.addChart("Throughput Report", chart);   
  }
  

  File getReportDir() {
    return traceData.getOrCreateReportDir();
  }

  /**
   * Joins the parent, the report folder name and the file name with '/', so the result is relative
   * to the working directory when the parent is relative.
   */
  File getReportFile(String parent, String filename) {
    String fullName = parent + "/"+rptDirName+"/" + filename; 
    return new File(fullName); 
  }
    
  public static void main(String[] args) {
    SmPolicyStatsMain_Orig main = null;
    main.runCmdLine(args); 
  }

  /**
   * Non-option command-line entries, in order: trace log names for the report header, or
   * directories for the combined report.
   */
  ArrayList<String> logFiles = new ArrayList<String>(); 
  void printArgs() {
    System.out.println("java -jar SMPolicyStats.jar <cmd> <args>...");
    System.out.println("cmd is one of : ");
    System.out.println("     extract <smps.log files>...");
    System.out.println("     report");
    System.out.println("     multireport <dir>...");
    System.out.println("");
    System.out.println("<args>.. include");
    System.out.println("   -help");
    System.out.println("   -rptname <name>");
    System.out.println("   -version"); 
    
  }
  
  /**
   * Report name from -rptname; null when not given, and also when -rptname is the last argument.
   */
  String rptName = null; 
  String versionStr = "0.9";
  
  /**
   * Takes args[0] as the command and scans the rest: -rptname consumes the next argument, -h or -v
   * print and return at once, and anything else is added to logFiles; the command runs only after
   * the full scan.
   */
  void runCmdLine(String[] args) {
    // Fewer than two arguments always prints usage, so even the report command needs at least one
    // more argument.
    if (args.length <= 1) {
      printArgs(); 
      return; 
    }
    
    String cmd = args[0];
    
    for (int i = 1; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-rptname")) {
        rptName = (++i >= args.length ? null : args[i]);
      } else if (arg.startsWith("-h")) {
        i++;
        printArgs();                   
        return; 
      } else if (arg.startsWith("-v")) {
        i++;
        System.out.println("Version : " + versionStr);                   
        return; 
      } else {
        logFiles.add(arg); 
      }
    }
	  
    // Commands are compared exactly and are case-sensitive; an unknown one prints a message and
    // the usage text.
    if (cmd.equals("extract")) {
      runExtract(); 
      runReport(); 
    } else if (cmd.equals("report")) {
      runReport(); 
    } else if (cmd.equals("multireport")) {
      runMultiReport();   
      
      
    } else {
      System.out.println("Unknown Command : " + cmd);
      printArgs(); 
    }
  }
}
