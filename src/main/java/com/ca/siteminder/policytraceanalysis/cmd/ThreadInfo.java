/*
 * Keeps the state of one traced thread (process id, thread id, start time, last line) and, when
 * thread splitting is on, copies each of its lines into its own thread_<pid>-<name>.log file in
 * the output directory. A ThreadInfo built from a trace line first deletes any earlier file of
 * that name, then addLine appends each line through SmTraceMain.writeTrace, carrying the indent
 * level from one line to the next. Up to the 20,000th line it also asks the shared
 * ThreadInfoRenameToGroups which directory group the thread belongs to. While splitting is on,
 * setRenameThreadGroups must run before addLine or closeTrace, because both read that object.
 * closeTrace closes the writer and then moves the file into the chosen group's subdirectory.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

// information for a single thread
public class ThreadInfo extends SmTraceMainChild_Abstract
{
	/**
	 * Joins pid and thread id with a dash, so pid "1234" and tid "7" give "1234-7". A null part is
	 * left out but the dash stays: a null tid gives "1234-" and both null give "-".
	 */
	public static String buildThreadKey(String pidId, String threadId)
	{
		 String threadkey = "";
		 if (pidId != null)
			 threadkey += pidId;
		 threadkey += "-";
		 if (threadId != null)
			 threadkey += threadId;
		 return threadkey;
	}

	String processId = null;
	String threadId = null;
	boolean active = false;
	SmTraceLine lastLine = null;
	Date startTime = null;
	
	
	public boolean isActive()
	{
		return active;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public String getProcessId()
	{
		return processId;
	}
	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public String getThreadId()
	{
		return threadId;
	}
	public void setThreadId(String threadId)
	{
		this.threadId = threadId;
	}

	public Date getStartTime()
	{
		return startTime;
	}
	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}


	/**
	 * These static report flags are shared by every ThreadInfo and are normally set once by read
	 * from "SplitThreads_" properties.
	 */
	static boolean reorderFieldsLongTransReport = true;
	
	public static boolean isReorderFieldsLongTransReport() {
		return reorderFieldsLongTransReport;
	}

	public static void setReorderFieldsLongTransReport(
			boolean reorderFieldsLongTransReport) 
	{
		ThreadInfo.reorderFieldsLongTransReport = reorderFieldsLongTransReport;
	}

	static boolean indentLongTransReport = false;

	public static boolean isIndentLongTransReport() {
		return indentLongTransReport;
	}

	public static void setIndentLongTransReport(boolean indentLongTransFields) 
	{
		ThreadInfo.indentLongTransReport = indentLongTransFields;
	}

	// enable/disable indent on jsp enter/leave flagging
	static boolean indentOnEnterLeave = true;

	public static boolean isIndentOnEnterLeave() {
		return indentOnEnterLeave;
	}

	public static void setIndentOnEnterLeave(boolean indentOnEnterLeave) 
	{
		ThreadInfo.indentOnEnterLeave = indentOnEnterLeave;
	}
		
	// enable/disable indent on start/return flagging
	static boolean indentOnStartReturn = true;

	public static boolean isIndentOnStartReturn() {
		return indentOnStartReturn;
	}

	public static void setIndentOnStartReturn(boolean indentOnStartReturn) 
	{
		ThreadInfo.indentOnStartReturn = indentOnStartReturn;
	}

	
	/**
	 * Prefixes a setting name with "SplitThreads_", so "Indent" becomes the property key
	 * "SplitThreads_Indent".
	 */
	static String buildKey(String attr) {
		String prefix = "SplitThreads";
		String key = String.format("%s_%s", prefix, attr);
		return key;
	}

	/**
	 * Indent and ReorderFields fall back to true when their property is missing, while the two
	 * indent-flag settings keep their current value as the default.
	 */
	public static void read(RuntimeProperties runtimeProperties) {		
		indentLongTransReport = runtimeProperties.getPropertyAsBoolean(buildKey("Indent"), true);
		reorderFieldsLongTransReport = runtimeProperties.getPropertyAsBoolean(buildKey("ReorderFields"), true);		
		indentOnEnterLeave = runtimeProperties.getPropertyAsBoolean(buildKey("IndentOnEnterLeave"), indentOnEnterLeave);
		indentOnStartReturn = runtimeProperties.getPropertyAsBoolean(buildKey("IndentOnStartReturn"), indentOnStartReturn);
	}
	
	public ThreadInfo(GroupTraceItem parent, String threadId){
		setParentItem(parent);
		this.threadId = threadId;
	}

	/**
	 * Unlike the constructor that takes only a thread id, this one takes pid, tid and start time
	 * from the line and clears an old split file, so a new run does not append to the previous
	 * run's output.
	 */
	public ThreadInfo(GroupTraceItem parent, SmTraceLine line){
		setParentItem(parent);
		threadId = line.getTid();
		processId = line.getPid();
		startTime = line.getTimestamp();

		if (isSplitThreadsIntoFiles())
			deletePriorDiskFile();
	}
	
	/**
	 * Needed because writeTrace opens the file in append mode.
	 */
	void deletePriorDiskFile(){
		File file = getThreadLogFile();		
		if (file.exists())
			file.delete();
	}
	
	static boolean splitThreadsIntoFiles = true;	
	static boolean isSplitThreadsIntoFiles() {
		return splitThreadsIntoFiles;
	}
	
	public static void setSplitThreadsIntoFiles(boolean splitThreadsIntoFiles) {
		ThreadInfo.splitThreadsIntoFiles = splitThreadsIntoFiles;
	}

	/**
	 * Shared with the owning ThreadInfoGroup. addLine and checkIfRenameToDestDir dereference it
	 * when splitting is on, so it must be set by then.
	 */
	ThreadInfoRenameToGroups renameThreads = null;
	ThreadInfoRenameToGroups getRenameThreadGroups(){
		return renameThreads;
	}
	void setRenameThreadGroups(ThreadInfoRenameToGroups renameThreads){
		this.renameThreads = renameThreads;
	}
	/**
	 * Stays null until a line matches a group, and once set is never replaced.
	 */
	ThreadInfoRenameToGroups.ThreadInfoSplitDirGroup dirGroup = null;
	ThreadInfoRenameToGroups.ThreadInfoSplitDirGroup getRenameDirGroup(){
		return dirGroup;
	}
	
	long lineCount = 0;
	/**
	 * lastLine and lineCount are updated even when splitting is off. The count limits how long
	 * group matching keeps being tried.
	 */
	public void addLine(SmTraceLine msg) {
		lastLine = msg;
		lineCount++;
		
		if (ThreadInfo.isSplitThreadsIntoFiles()){
			writeTrace(msg);
			
			// can we identify what group this trace belongs to
			// we stop after 20,000 lines, as thread maybe has done
			// its starting lines and isn't identifiable
			if (renameThreads.isEnabled() && dirGroup == null && lineCount < 20000)
				dirGroup = renameThreads.identifyThread(msg);
		}
	}
	
	/**
	 * Returned by SmTraceMain.writeTrace and passed back on the next call, so nesting from
	 * enter/leave or start/return lines carries over between lines of this thread.
	 */
	int indentLevel = 0;
	void writeTrace(SmTraceLine traceLine)
	{
		// The writer is opened lazily on the first line and stays open until closeTrace. An
		// IOException is rethrown unchecked and stops processing.
		try {
			// on first write, open file for write (closed at end of process)
			if (writer == null) {
				writer = new PrintWriter( new BufferedWriter(new FileWriter(getThreadLogFile(), true)));
			}
			indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * The pid goes through Utils.zeroFill with width 6 and the thread id through
	 * makeValidFileName, joined by a dash. This is also the text toString returns.
	 */
	String getThreadName(){
		String fileName = Utils.zeroFill(getProcessId(), 6);
		fileName += "-";
		String threadName = getThreadId();
		fileName += makeValidFileName(threadName);
		return fileName;
	}
	
	/**
	 * threadName must not be null. "ExecuteThread: '3' for queue: 'x'" becomes "ExecuteThread-3-x"
	 * before zero fill. A name that starts with " for queue:" is not cut, because idx must be
	 * above 0.
	 */
	static public String makeValidFileName(String threadName){
		String threadFileName = "";
		// The cut needs the marker somewhere after position 0.
		int idx = threadName.indexOf(" for queue:");
		if (idx > 0){
			threadName = threadName.substring(0, idx) + threadName.substring(idx + " for queue:".length());
			threadName = threadName.replace(": '", "-");
			threadName = threadName.replaceAll("'", "");
			threadName = threadName.replaceAll(" ", "-");
		}
		
		// replace any colons with dash, we use colons to split the threadName
		if (threadName.contains(":"))
			threadName = threadName.replaceAll(":", "-");
		
		// The slash replacement runs after zero filling, so a thread name such as "a/b" cannot
		// create a subdirectory in the file name.
		threadFileName += Utils.zeroFill(threadName, 6);

		if (threadFileName.indexOf('/') != -1)
			threadFileName = threadFileName.replaceAll("/", "_");

		return threadFileName;
	}
	
	/**
	 * Every call goes through getOrCreateOutputDir, so the output directory exists before the log
	 * file is opened or moved.
	 */
	File getOutputDir(){
		File outDir = getSmTraceMain().getTraceData().getOrCreateOutputDir();
		return outDir;
	}
	File getThreadLogFile(){
		File outDir = getOutputDir();
		String fileName = getThreadName();
		fileName = "thread_" + fileName + ".log";
		File file = new File(outDir, fileName);
		return file;
	}
		
	PrintWriter writer = null;
	
	/**
	 * Because the writer is set to null, a second call does nothing and the file is moved at most
	 * once. A thread that never wrote a line is not moved.
	 */
	void closeTrace() {
		if (writer != null) {
			writer.flush();
			writer.close();
			writer = null;
			
			// check if we rename log directory based on automated grouping
			checkIfRenameToDestDir();
		}
	}
	
	/**
	 * A thread that matched no group goes to the unknown group, whose subdirectory is
	 * "threads-misc-unclassified". The file keeps its name and only changes directory. The second
	 * exists check skips the move when the subdirectory could not be created.
	 */
	void checkIfRenameToDestDir() {
		if (renameThreads.isEnabled()){
			File origFile = this.getThreadLogFile();

			ThreadInfoRenameToGroups.ThreadInfoSplitDirGroup toDirGroup = dirGroup;
			if (dirGroup == null)
				toDirGroup = renameThreads.getUnknownDirGroup();
			
			File outDir = getOutputDir();
			String subDirName = toDirGroup.getSubDirName();
			File toDir = new File(outDir, subDirName);
			if (!toDir.exists())
				toDir.mkdirs();
			
			if (toDir.exists()){
				File toFile = new File(toDir, origFile.getName());
				origFile.renameTo(toFile);
			}
		}
	}

	@Override
	public String toString(){
		String value = this.getThreadName();
		return value;
	}
}
