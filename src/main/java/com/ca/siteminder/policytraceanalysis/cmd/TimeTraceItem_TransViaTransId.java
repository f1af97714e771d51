/*
 * Tracks transactions by an id read from each trace line rather than by thread. An entry is
 * created only when findEnterProcessRequest accepts a line, then collects later lines with the
 * same id and removes itself from threadLookup once complete, so the map holds only open
 * transactions. Every enabled line also widens the start and end times of the average-transaction
 * calculator, and ticks, log restarts and the final close go to every open entry.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class TimeTraceItem_TransViaTransId extends TimeTraceItem_Abstract implements TimeTraceItem  {
	static Logger logger = Logger.getLogger(TimeTraceItem_TransViaTransId.class.getName());

	public static void main(String[] argv) {
	}

	public TimeTraceItem_TransViaTransId(String itemName) {
		super(itemName);
	}
	
	/**
	 * Name of the line field that holds the transaction id; read sets it from property
	 * <type>_<name>_TransId, default "TransId".
	 */
	String transIdFieldName = null;
	
	String getTransIdFromMessage(SmTraceLine msg) {
		return msg.getValue(this.transIdFieldName);
	}
	
	public void read(RuntimeProperties runtimeProperties) {
		String key = buildKey("TransId");
		this.transIdFieldName = runtimeProperties.getProperty(key, "TransId");
		super.read(runtimeProperties);
	}

	final boolean debug = false;
	
	/**
	 * A line with no open entry is dropped for state unless it starts a request, yet its timestamp
	 * still reaches the calculator.
	 */
	public void addLine(SmTraceLine msg) {
		if(!isReportEnabled()) return;
		String transId = getTransIdFromMessage(msg);
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadKey(transId);
		if(threadInfo==null && findEnterProcessRequest(msg)) threadInfo = createNewThreadInfoViaTransId(transId); 
		if(threadInfo!=null) {
			threadInfo.addLine(msg);
			if(threadInfo.isTransactionComplete()) threadInfo.close();
		}
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		Date time = msg.getTimestamp();
		avCalc.checkStartEndTimes(time.getTime());
	}
	
	protected long getAccumOpenTransTime(long currentTime) {
		// sums the accumulated time of all transactions still open
		long accumTime = 0;
		for(TraceThreadStateInfo threadInfo : threadLookup.values()) {
			// Entries outside a transaction or without one are skipped; e.g. two open transactions
			// at 300 and 500 give 800.
			if(!threadInfo.isWithinTransaction()) continue;
			SmTransactionInfo transInfo = threadInfo.getLastTransaction();
			if(transInfo==null) continue;
			long transTime = transInfo.getAccumTransTime(currentTime);
			accumTime += transTime;
		}
		return accumTime;
	}
	
	/**
	 * Entry that unregisters itself on close, using its thread id, which holds the transaction id,
	 * as the map key.
	 */
	class TraceThreadStateInfo_Local extends TraceThreadStateInfo {
		TraceThreadStateInfo_Local() {
			super();
		}
		TraceThreadStateInfo_Local(String threadId) {
			super(threadId);
		}
		void close() {
			super.close();
			TimeTraceItem_TransViaTransId.this.threadLookup.remove(getThreadId());
		}
	}

	HashMap<String,TraceThreadStateInfo> threadLookup = new HashMap<String,TraceThreadStateInfo>();

	HashMap<String,TraceThreadStateInfo> getThreadLookup() {
		return(threadLookup);
	}
	
	/**
	 * The id is set right after the no-argument constructor, so getThreadId in close matches the
	 * key stored here.
	 */
	TraceThreadStateInfo createNewThreadInfoViaTransId(String transId) {
		TraceThreadStateInfo threadInfo = new TraceThreadStateInfo_Local(); 
		threadInfo.setThreadId(transId);
		threadLookup.put(transId, threadInfo);		
		return threadInfo;
	}
	
	/**
	 * Unlike the thread-keyed item, this lookup never creates; a miss returns null.
	 */
	TraceThreadStateInfo getThreadInfoViaThreadKey(String transId) {
		TraceThreadStateInfo threadInfo = threadLookup.get(transId);
		return threadInfo;
	}

	public void limitMemoryUsage() {
		for(TraceThreadStateInfo info : threadLookup.values()) info.getLastTransaction().limitMemoryUsage();
	}	

	public void checkTimeTick(long timestamp) {		
		for(TraceThreadStateInfo thread : getThreadLookup().values()) thread.checkTimeTick(timestamp);
		super.checkTimeTick(timestamp);
	}
	
	/**
	 * An entry that reaches close removes itself from threadLookup, so the loop runs over a copy.
	 */
	public void abortOpenTransactionsFromLogRestart(SmTraceLine line) {
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for(TraceThreadStateInfo thread : threadList) {
			thread.abortTraceFromLogRestart(line);
		}
	}

	public void detectedLogRestart(SmTraceLine line) {
		abortOpenTransactionsFromLogRestart(line);
	}	
	
	public void closeOpenTransactions() {
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for(TraceThreadStateInfo thread : threadList) {
			thread.closeTrace();
		}		
	}
	
	public void closeTrace() {
		closeOpenTransactions();
		super.closeTrace();
	}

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
