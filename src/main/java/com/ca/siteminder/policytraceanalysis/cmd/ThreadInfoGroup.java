/*
 * Finds or creates the per-thread ThreadInfo for each trace line, keyed by "pid-tid" in lookupMap,
 * so every line of one thread reaches the same object and the same split file. One
 * ThreadInfoRenameToGroups is built in the constructor from the parent item's properties and given
 * to each ThreadInfo that getForLine creates. At the end of processing, closeThreadTraceFiles
 * closes every thread file, and each close also moves the file into its group subdirectory.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.Collection;
import java.util.HashMap;

// will split the trace into seperate thread files
public class ThreadInfoGroup extends SmTraceMainChild_Abstract
{
	public ThreadInfoGroup buildThreadInfoGroup(GroupTraceItem parent){
		ThreadInfoGroup group = new ThreadInfoGroup(parent);
		return group;
	}
	
	public ThreadInfoGroup(GroupTraceItem parent){
		setParentItem(parent);
		init();
	}

	void init(){	
		renameThreads = new ThreadInfoRenameToGroups(getParentItem());
	}
	
	ThreadInfoRenameToGroups renameThreads = null;
	ThreadInfoRenameToGroups getRenameThreadGroups(){
		return renameThreads;
	}
	void setRenameThreadGroups(ThreadInfoRenameToGroups renameThreads){
		this.renameThreads = renameThreads;
	}
	
	HashMap<String, ThreadInfo> lookupMap = new HashMap<String, ThreadInfo>();

	public HashMap<String, ThreadInfo> getLookupMap(){
		return lookupMap;
	}
	
	/**
	 * The key is built the same way as ThreadInfo.buildThreadKey, so later lines with the same pid
	 * and tid reuse the first object. Only the first line of a thread creates it, fixing its start
	 * time and clearing its old file.
	 */
	public ThreadInfo getForLine(SmTraceLine line){
		String threadkey = ThreadInfo.buildThreadKey(line.getPid(), line.getTid());

		ThreadInfo threadInfo = getLookupMap().get(threadkey);
		if (threadInfo == null){
			threadInfo = new ThreadInfo(getParentItem(), line);
			threadInfo.setRenameThreadGroups(this.renameThreads);			
			getLookupMap().put(threadkey,  threadInfo);
		}
		return threadInfo;
	}
	
	/**
	 * The given key is stored as the thread id as it stands. Unlike getForLine, this neither
	 * attaches the rename groups nor deletes an earlier file.
	 */
	public ThreadInfo getForThreadId(String threadkey){
		ThreadInfo threadInfo = getLookupMap().get(threadkey);
		if (threadInfo == null){
			threadInfo = new ThreadInfo(getParentItem(), threadkey);			
			getLookupMap().put(threadkey,  threadInfo);
		}
		return threadInfo;
	}
	
	public void closeThreadTraceFiles(){
		Collection<ThreadInfo> threads = getLookupMap().values();
		for (ThreadInfo thread : threads){			
			thread.closeTrace();
		}
	}

}
