/*
 * Sends each trace line to a TraceThreadStateInfo for its "pid-tid" key, creating it on first
 * sight, and records the earliest and latest timestamps in the average-time calculator. Time
 * ticks, log restarts and the final close go to every thread before the parent class's handling.
 * getAccumOpenTransTime adds up the time of open transactions across threads.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

/*
 * Tracks transaction timings per thread
 */
public class TimeTraceItem_Basic extends TimeTraceItem_Abstract implements TimeTraceItem 
{
	static Logger logger = Logger.getLogger(TimeTraceItem.class.getName());
	
	public TimeTraceItem_Basic(String itemName) {
		super(itemName);
	}

	@Override
	public void read(RuntimeProperties runtimeProperties) {
		super.read(runtimeProperties);
	}
	
	@Override
	public void addLine(SmTraceLine msg)
	{
		// When the report is disabled, lines are ignored entirely, and no thread state or start
		// and end times are recorded.
		if (!isReportEnabled())
			return;
		
		if (getItemName().equals("ConnectRequest")){
			if (msg.getMessage().startsWith("SQLConnect"))
				System.out.print("");
			if (msg.getValue("Operation").startsWith("EXIT"))
				System.out.print("");
		}

		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadId(msg.getPid(),  msg.getTid());
		threadInfo.addLine(msg);

		// check for tracking earliest start and latest finish
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		Date time = msg.getTimestamp();
		avCalc.checkStartEndTimes(time.getTime());
	}	

	/**
	 * Only threads inside a transaction count. Each adds the time of its last transaction up to
	 * currentTime, so two open threads at 300 ms and 500 ms give 800.
	 */
	@Override
	protected long getAccumOpenTransTime(long currentTime) {
		long accumTime = 0;
		for (TraceThreadStateInfo threadInfo : threadLookup.values()){
			if (!threadInfo.isWithinTransaction())
				continue;

			SmTransactionInfo transInfo = threadInfo.getLastTransaction();
			if (transInfo != null){
				long transTime = transInfo.getAccumTransTime(currentTime);
				accumTime += transTime;
			}
		}
		return accumTime;
	}
	
 
	
	HashMap<String, TraceThreadStateInfo> threadLookup = new HashMap<String, TraceThreadStateInfo>();
	HashMap<String, TraceThreadStateInfo> getThreadLookup(){
		return threadLookup;
	}
		
	/**
	 * Uses the same key format as ThreadInfo, so "1234" and "7" map to the "1234-7" entry.
	 */
	TraceThreadStateInfo getThreadInfoViaThreadId(String pidId, String threadId){
		String threadkey = ThreadInfo.buildThreadKey(pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}

	TraceThreadStateInfo getThreadInfoViaThreadKey(String threadkey){
		TraceThreadStateInfo threadInfo = this.threadLookup.get(threadkey);
		if (threadInfo == null){
			threadInfo = new TraceThreadStateInfo(threadkey);
			this.threadLookup.put(threadkey,  threadInfo);
		}
		return threadInfo;
	}
	
	@Override
	public void limitMemoryUsage() 
	{
		for (TraceThreadStateInfo info : this.threadLookup.values()){
			info.getLastTransaction().limitMemoryUsage();
		}

	}
	
	/**
	 * Each thread sees the tick before the parent class's own tick handling runs.
	 */
	@Override
	public void checkTimeTick(long timestamp) {		
		for (TraceThreadStateInfo thread : getThreadLookup().values()){
			thread.checkTimeTick(timestamp);
		}
		super.checkTimeTick(timestamp);
	}

	public void abortOpenTransactionsFromLogRestart(SmTraceLine line) {
		for (TraceThreadStateInfo thread : getThreadLookup().values()){
			thread.abortTraceFromLogRestart(line);
		}
	}
	
	@Override
	public void detectedLogRestart(SmTraceLine line) {
		abortOpenTransactionsFromLogRestart(line);
	}

	/**
	 * A snapshot of the values is iterated, so changes made to the map during closeTrace do not
	 * affect the loop.
	 */
	public void closeOpenTransactions() {
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for (TraceThreadStateInfo thread : threadList){			
			thread.closeTrace();
		}

	}
	
	@Override
	public void closeTrace() {
		closeOpenTransactions();
		super.closeTrace();
	}

	/**
	 * Produces the item name, thread count and thread list, for example "ConnectRequest:2[a,b]".
	 * The lookup only finds existing keys here, so nothing is added while iterating.
	 */
	@Override
	public String toString(){
		String value = super.getItemName();
		value += ":" + threadLookup.size() ;
		
		value += "[";
		for (String threadkey : threadLookup.keySet()){
			TraceThreadStateInfo threadInfo = getThreadInfoViaThreadKey(threadkey);			
			if (!value.endsWith("["))
				value += ",";
			value += threadInfo.toString();
		}
		value += "]";
		return value;	

	}

}
