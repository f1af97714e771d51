/*
 * Tracks one trace transaction for a thread: its start and end timestamps, its result, how many
 * lines it has, and the lines themselves, kept in a per-transaction store. startTrans resets all
 * state and drops the previous store, addLine counts and records each line, and endTrans stamps
 * the end time and closes the store. Lines go first to an in-memory store; once more than 20 lines
 * have arrived, addLine switches to a disk store seeded from the memory one. After a transaction,
 * the save methods replay the stored lines into report files, or append them raw to a given file.
 * The file-name counter and the long-transaction warning flag are static, so all instances share
 * them.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

class SmTransactionInfo extends SmTraceMainChild_Abstract {

  // transaction result
  public static enum TransResult {
    TRANSRESULT_Unknown, TRANSRESULT_Success, TRANSRESULT_Failed
  }

  /**
   * Starts as Unknown and is reset to Unknown by startTrans; only setTransIsSuccess and
   * setTransIsFailed change it afterwards.
   */
  TransResult transResult = TransResult.TRANSRESULT_Unknown;
  String transId;

  public TransResult getTransResult() {
    return this.transResult;
  }

  public void setTransResult(TransResult transResult) {
    this.transResult = transResult;
  }

  public boolean isSuccess() {
    if (transResult == TransResult.TRANSRESULT_Success) {
      return true;
    }
    return false;
  }

  public boolean isFail() {
    if (transResult == TransResult.TRANSRESULT_Failed) {
      return true;
    }
    return false;
  }

  public void setTransIsSuccess() {
    setTransResult(TransResult.TRANSRESULT_Success);
  }

  public void setTransIsFailed() {
    setTransResult(TransResult.TRANSRESULT_Failed);
  }

  /**
   * startTransTime stays null until the first startTrans; endTransTime is null while a transaction
   * is open, which isWithinTransaction relies on.
   */
  Date startTransTime = null;
  Date endTransTime = null;

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public Date getStartTransTime() {
    return startTransTime;
  }

  public void setStartTransTime(Date startTransTime) {
    this.startTransTime = startTransTime;
  }

  public Date getEndTransTime() {
    return endTransTime;
  }

  public void setEndTransTime(Date endTransTime) {
    this.endTransTime = endTransTime;
  }

  @Override
  public String toString() {
    String value = super.toString();
    // Appends the number of lines recorded since the last startTrans.
    value += " History : " + transLineCount;
    return value;
  }

  // history

  public SmTraceLine getHistoryLastLine() {
    return lastLine;
  }

  public long getHistoryLastTransTime() {
    SmTraceLine lastLine = getHistoryLastLine();
    if (lastLine == null) {
      // Falls back to the start time when no line has been recorded.
      return getStartTransTime().getTime();
    }
    return lastLine.getTimestamp().getTime();
  }

  public long getAccumTransTime(long currentTime) {
    // Returns 0 before any transaction has started; otherwise the elapsed milliseconds, e.g. start
    // 1000 and currentTime 1500 give 500.
    if (startTransTime == null) {
      return 0;
    }
    long transTime = currentTime - startTransTime.getTime();
    return transTime;
  }

  // returns the simple transaction data (last time - start time)
  public long getTransTime() {
    if (endTransTime != null) {
      long transTime = endTransTime.getTime() - startTransTime.getTime();
      return transTime;
    }
    long transTime = lastLine.getTimestamp().getTime() - startTransTime.getTime();
    return transTime;
  }

  public long getTransTimeMicroSec() {
    SmTraceLine lastLine = getHistoryLastLine();
    // Prefers the execution time recorded on the last line, which is already in microseconds.
    if (lastLine != null && lastLine.hasExectionTime()) {
      long transTime = lastLine.getExecutionTimeAsMicroSec();
      // getExecutionTimeAsMicroSec() returns -1 when failed to compute
      if (transTime != -1) {
        return transTime;
      }
    }

    // returns the simple transaction data (last time - start time)
    if (endTransTime != null) {
      long transTime = endTransTime.getTime() - startTransTime.getTime();
      // Falls back to the millisecond difference scaled to microseconds, so 2500 ms becomes
      // 2,500,000.
      return transTime * 1000;
    }
    long transTime = lastLine.getTimestamp().getTime() - startTransTime.getTime();
    return transTime * 1000;
  }

  boolean limitTransLength = false;
  /**
   * Counts every line since startTrans, including the starting line and any ending line.
   */
  long transLineCount = 0;

  public long getTransLineCount() {
    return transLineCount;
  }

  // true = save file for the transaction
  // false = do not save file for the transaction
  boolean saveTrans = true;
  /**
   * Because this defaults to true, checkMemoryUsage moves a transaction to disk once it passes 20
   * lines.
   */
  boolean limitMemoryUsage = true; // limit memory usage (store data on disk if memory is used)

  public boolean isSaveTrans() {
    return saveTrans;
  }

  // if save trans is not set, all transaction log will not be stored on memory/disk
  public void setSaveTrans(boolean saveTrans) {
    // With false, the store methods all return early, and the save methods write no file.
    this.saveTrans = saveTrans;
  }

  SmTraceLine firstLine = null;
  SmTraceLine lastLine = null;

  public SmTraceLine getFirstLine() {
    return firstLine;
  }

  void addLine(SmTraceLine msg) {
    // The count is raised before checkMemoryUsage runs, so on the 21st line the 20 stored lines
    // move to disk and that line is then written to the disk store.
    transLineCount++;
    lastLine = msg;
    checkMemoryUsage();
    writeTransLog(msg);

    // Fires on exactly the 10000th line and, because the flag is static, only once per process
    // across all transactions.
    if (longTransWarningShown == false && transLineCount == 10000) {
      System.out.println(
          "long transactions detected over (" + transLineCount + " lines) : " + msg.getRawDataLine());
      longTransWarningShown = true;
    }
  }

  static boolean longTransWarningShown = false;

  // start the new transaction
  void startTrans(SmTraceLine line) {
    startTransTime = line.getTimestamp();
    endTransTime = null;

    // Dropping the old store here means the first addLine creates a fresh memory store, so every
    // transaction starts in memory even if the previous one spilled to disk.
    deleteOldTransLog();
    transLineCount = 0;
    firstLine = line;
    lastLine = null;
    transResult = TransResult.TRANSRESULT_Unknown;

    // Records the starting line itself, so transLineCount becomes 1 and lastLine equals firstLine.
    addLine(line);
  }

  void endTrans(SmTraceLine line) {
    // The ending line is counted and stored before the store is closed.
    endTransTime = line.getTimestamp();
    addLine(line);
    closeTransLog();
  }

  void endTrans() {
    // Used when no closing line arrives; the end time becomes the timestamp of the last recorded
    // line.
    endTransTime = lastLine.getTimestamp();
    closeTransLog();
  }

  public boolean isWithinTransaction() {
    if (startTransTime != null && endTransTime == null) {
      return true;
    }
    return false;
  }

  // return true if time taken is longer than graceTime (in millisecond)
  public boolean exceedsGraceTime(long graceTime) {
    // The comparison is inclusive: a 2000 ms transaction with graceTime 2000 returns true.
    if (getTransTime() >= graceTime) {
      return true;
    }
    return false;
  }

	// for multiple files with the same time
	static int saveGraceFileNum = 0;

  public void saveExceededGraceTimeFile(String itemName) {
    if (!isSaveTrans()) {
      return;
    }

    File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();

    // generate file name
    long transTime = endTransTime.getTime() - startTransTime.getTime();
    String threadId = firstLine.getTid();
    threadId = ThreadInfo.makeValidFileName(threadId);
    String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
    // The duration is zero-padded to eight digits, so 2500 ms yields "_Long_00002500ms_".
    String fileName = String.format("%s_Long_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);

    try {
      File rptFile = new File(rptDir, fileName);
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
      try {

      writer.println("--- Start Transaction --------------");
      // Integer division truncates, so 2500 ms prints as 2 sec.
      writer.println("Time Taken :" + (transTime / 1000) + " sec");

      int indentLevel = 0;
      // When the store reports nothing saved, only the first and last lines are written instead of
      // the full replay.
      if (getTransStore().exists()) {

        // read transaction
        BufferedReader in = getTransStore().getReader();
        try {
        while (true) {

          String line = in.readLine();
          if (line == null) {
            in.close();
            break;
          }

          TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
          SmTraceLine traceLine = traceReader.parseLine(line);

          // Each stored line is re-parsed and written with the indent level returned by the
          // previous writeTrace call, so nesting carries across lines.
          indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
        }
        } finally {
          in.close();
        }
      } else {
        writer.println(firstLine);
        writer.println(lastLine);
      }
      writer.println("--- End Transaction --------------");

      writer.flush();
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      // The failure is printed and then rethrown unchecked, stopping the caller.
      throw new RuntimeException(e);
    }
  }

  public void saveAbortedFile(String itemName) {
    if (!isSaveTrans()) {
      return;
    }

    File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();

    // generate file name
    long transTime = getTransTime();
    String threadId = firstLine.getTid();
    threadId = ThreadInfo.makeValidFileName(threadId);
    String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
    String fileName = String.format("%s_Aborted_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);

    try {
      File rptFile = new File(rptDir, fileName);
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
      try {

      writer.println("--- Start Transaction --------------");
      writer.println("Time Taken :" + (transTime / 1000) + " sec");

      int indentLevel = 0;
      if (getTransStore().exists()) {

        // read transaction
        BufferedReader in = getTransStore().getReader();
        try {
        while (true) {

          String line = in.readLine();
          if (line == null) {
            in.close();
            break;
          }

          TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
          SmTraceLine traceLine = traceReader.parseLine(line);

          indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
        }
        } finally {
          in.close();
        }
      } else {
        writer.println(firstLine);
        writer.println(lastLine);
      }
      writer.println("--- End Transaction --------------");

      writer.flush();
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  public void saveNotCompletedFile(String itemName) {
    if (!isSaveTrans()) {
      return;
    }

    File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();

    // generate file name
    long transTime = getTransTime();
    String threadId = firstLine.getTid();
    threadId = ThreadInfo.makeValidFileName(threadId);
    String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
    String fileName = String.format("%s_NotCompleted_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);

    try {
      File rptFile = new File(rptDir, fileName);
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
      try {

      writer.println("--- Start Transaction --------------");
      writer.println("Time Taken :" + (transTime / 1000) + " sec");

      int indentLevel = 0;
      if (getTransStore().exists()) {

        // read transaction
        BufferedReader in = getTransStore().getReader();
        try {
        while (true) {

          String line = in.readLine();
          if (line == null) {
            in.close();
            break;
          }

          TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
          SmTraceLine traceLine = traceReader.parseLine(line);

          indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
        }
        } finally {
          in.close();
        }
      } else {
        writer.println(firstLine);
        writer.println(lastLine);
      }
      writer.println("--- End Transaction --------------");

      writer.flush();
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  int indentLevel = 0;

  /**
   * Opens the file in append mode and copies stored lines verbatim, with no parsing or
   * indentation; endTransTime must be set.
   */
  void appendTransToFile(File rptFile) {
    if (!isSaveTrans()) {
      return;
    }

    try {
      long transTime = endTransTime.getTime() - startTransTime.getTime();

      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile, true)));
      try {

      writer.println("--- Start Transaction --------------");
      writer.println("Time Taken :" + (transTime / 1000) + " sec");

      if (getTransStore().exists()) {

        // read transaction
        BufferedReader in = getTransStore().getReader();
        try {
        while (true) {

          String line = in.readLine();
          if (line == null) {
            in.close();
            break;
          }

          // append transaction to the output file
          writer.println(line);
        }
        } finally {
          in.close();
        }
      } else {
        writer.println(firstLine);
        writer.println(lastLine);
      }

      writer.println("--- End Transaction --------------");

      writer.flush();
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  // -----------------------------------------------
  // write trace message
  // -----------------------------------------------
  TransTraceStore transStore = null;

  /**
   * Creates a memory store lazily on first use; returns null when saving is off, so callers check
   * isSaveTrans first.
   */
  TransTraceStore getTransStore() {
    if (!isSaveTrans()) {
      return null;
    }

    if (transStore == null) {
      transStore = new TransTraceStore_Memory();
    }
    return transStore;
  }

  public void limitMemoryUsage() {
    limitMemoryUsage = true;
  }

  public void checkMemoryUsage() {
    // Switches only from a memory store; a null or disk store is left alone.
    if (transLineCount > 20 && limitMemoryUsage == true) {
      // if memory type is set, switch to disk
      if (transStore != null && transStore instanceof TransTraceStore_Memory) {
        storeTransOnDisk();
      }
    }
  }

  public void storeTransOnDisk() {
    if (!isSaveTrans()) {
      return;
    }

    // if it is already disk type, do nothing
    if (transStore != null && transStore instanceof TransTraceStore_Disk) {
      return;
    }

    // The new disk store lives in the work temp directory and is seeded from the old store before
    // the old one is cleared; initFrom receives null if no store existed yet.
    TransTraceStore oldTransStore = transStore;
    // create
    transStore = new TransTraceStore_Disk(getSmTraceMain().getTraceData().getOrCreateWorkTmpDir());
    // copy
    transStore.initFrom(oldTransStore);
    // clear
    if (oldTransStore != null) {
      oldTransStore.clear();
    }
  }

  public void storeTransInMemory() {
    if (!isSaveTrans()) {
      return;
    }

    // if it is already memory type, do nothing
    if (transStore != null && transStore instanceof TransTraceStore_Memory) {
      return;
    }

    // Mirrors storeTransOnDisk: builds a memory store, seeds it from the current store, then
    // clears the old one.
    TransTraceStore oldTransStore = transStore;
    // create
    transStore = new TransTraceStore_Memory();
    // copy
    transStore.initFrom(oldTransStore);
    // clear
    if (oldTransStore != null) {
      oldTransStore.clear();
    }

  }

  // write to transaction log
  void writeTransLog(SmTraceLine msg) {
    if (isSaveTrans()) {
      // The first write of a transaction creates the memory store through getTransStore.
      getTransStore().writeTransLog(msg);
    }
  }

  // close trans
  void closeTransLog() {
    if (!isSaveTrans()) {
      return;
    }
    // Returns early when no store exists, because calling getTransStore here would create an empty
    // one.
    if (transStore == null) {
      return;
    }
    getTransStore().close();
  }

  // delete old file
  void deleteOldTransLog() {
    if (!isSaveTrans()) {
      return;
    }
    // Same guard as closeTransLog, so a transaction that never stored lines does not create and
    // then clear a store.
    if (transStore == null) {
      return;
    }
    getTransStore().clear();
    // Nulling the field is what makes the next write start a new memory store.
    transStore = null;
  }

}
