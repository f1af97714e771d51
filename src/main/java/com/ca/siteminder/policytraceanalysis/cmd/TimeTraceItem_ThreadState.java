/*
 * Tracks state per process and thread: each line, while reporting is enabled, goes to a state
 * entry keyed by pid and tid, created on first sight and kept in threadLookup. Ticks, log
 * restarts, memory limiting and the final close are passed to every entry, and this item adds no
 * open-transaction time.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class TimeTraceItem_ThreadState extends TimeTraceItem_Abstract implements TimeTraceItem {
	static Logger logger = Logger.getLogger(TimeTraceItem.class.getName());
	
	public TimeTraceItem_ThreadState(String itemName) {
		super(itemName);
	}
	
	public void read(RuntimeProperties runtimeProperties) {	
		super.read(runtimeProperties);
	}
	
	/**
	 * With reporting enabled every line reaches an entry, since the lookup creates one for an
	 * unseen thread.
	 */
	public void addLine(SmTraceLine msg) {
		if(!isReportEnabled()) return;
		String pidId = msg.getPid();
		String threadId = msg.getTid();
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadId(pidId, threadId);
		threadInfo.addLine(msg);
	}
	
	protected long getAccumOpenTransTime(long currentTime) {
		return 0;
	}
	
	/**
	 * Every line first gets the timing split check; the first line then seeds the source-line
	 * state and later ones are compared with it, so lastLine must be set last for the next call to
	 * see this line as the previous one.
	 */
	class TraceThreadStateInfo_ThreadState extends TraceThreadStateInfo {
		TraceThreadStateInfo_ThreadState(String threadId) {
			super(threadId);
		}		
		public void addLine(SmTraceLine msg) {
			super.checkTimingSplitOnSrcLine(msg);
			if(lastLine==null) super.startCheckThreadSrcLineStateChange(msg);
			else super.checkThreadSrcLineStateChange(msg);
			lastLine = msg;
		}
	}

	HashMap<String,TraceThreadStateInfo> threadLookup = new HashMap<String,TraceThreadStateInfo>();

	HashMap<String,TraceThreadStateInfo> getThreadLookup() {
		return(threadLookup);
	}
	
	TraceThreadStateInfo getThreadInfoViaThreadId(String pidId, String threadId) {
		String threadkey = ThreadInfo.buildThreadKey(pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}

	TraceThreadStateInfo getThreadInfoViaThreadKey(String threadkey) {
		TraceThreadStateInfo threadInfo = threadLookup.get(threadkey);
		if(threadInfo==null) {
			threadInfo = new TraceThreadStateInfo_ThreadState(threadkey);
			threadLookup.put(threadkey, threadInfo);					
		}
		return threadInfo;
	}

	public void limitMemoryUsage() {
		for(TraceThreadStateInfo info : threadLookup.values()) info.getLastTransaction().limitMemoryUsage();
	}
	
	public void checkTimeTick(long timestamp) {		
		for(TraceThreadStateInfo thread : getThreadLookup().values()) thread.checkTimeTick(timestamp);
		super.checkTimeTick(timestamp);
	}
	
	public void abortOpenTransactionsFromLogRestart(SmTraceLine line) {
		for(TraceThreadStateInfo thread : getThreadLookup().values()) thread.abortTraceFromLogRestart(line);
	}

	public void detectedLogRestart(SmTraceLine line) {
		abortOpenTransactionsFromLogRestart(line);
	}	

	/**
	 * Closes over a copy of the entries, so the loop is unaffected if closing changes
	 * threadLookup.
	 */
	public void closeOpenTransactions() {
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for(TraceThreadStateInfo thread : threadList) thread.closeTrace();		
	}
	
	public void closeTrace() {
		closeOpenTransactions();		
		super.closeTrace();		
	}
	
	/**
	 * Builds name:count[entries], e.g. item T with two threads gives T:2[a,b], where a and b are
	 * the entries' own strings; a comma precedes each entry but the first.
	 */
	public String toString() {
		String value = super.getItemName();
		value += ":"+threadLookup.size();
		value += "[";
		TraceThreadStateInfo threadInfo;
		for(String threadkey : threadLookup.keySet()) {
			threadInfo = getThreadInfoViaThreadKey(threadkey);
			if(!value.endsWith("[")) value+=",";
			value += threadInfo.toString();
		}		
		value += "]";
		return value;
	}
}
