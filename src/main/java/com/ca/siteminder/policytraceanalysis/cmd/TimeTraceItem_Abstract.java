/*
 * Turns a stream of trace lines into per-thread transaction timings and time-bucketed counters.
 * read() loads start, end, fail and success pattern lists plus option flags from properties. Each
 * per-thread TraceThreadStateInfo takes lines through addLine, which first advances the counters'
 * time ticks and then dispatches on extractTimingType: to LDAP timing parsing, to thread-state
 * tracking, or to the normal start/end state machine. Calculators and counters are fetched lazily
 * from the parent item by name and cached in outer fields, so every thread-state object of one
 * item writes into the same ones. Subclasses supply getAccumOpenTransTime.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

public abstract class TimeTraceItem_Abstract extends TraceItem_Abstract implements TimeTraceItem {
	static Logger			logger						= Logger.getLogger(TimeTraceItem_Abstract.class.getName());

	/**
	 * Returned by getItemType for every instance of this hierarchy.
	 */
	static final String		TimeTrace_ItemType			= "TransItem";

	/**
	 * Read by checkIfFindStartNewTransWithinTrans. With the default true, a start-pattern match
	 * inside an open transaction aborts it and opens a new one. Setting the second flag limits
	 * this to a start pattern that also matched the open transaction's first line.
	 */
	boolean					termTransactionOnNewStartPattern			= true;
	boolean					termTransactionOnlyOnSameNewStartPattern	= false;
	boolean					extractLongTransactions		= false;
	boolean					extractAbortedTransactions	= false;
	boolean					extractNotCompletedTransactions	= false;
	boolean					runLockDetect				= false;
	boolean					runStartAndEnd				= false;
	boolean					runStartAndEndDelta			= false;
	boolean					runAccumOpenTransTime		= false;
	boolean					runSrcLineTime				= false;
	boolean					runAvTransTimeOverTime		= false;
	boolean					traceChanges				= false;
	/**
	 * A value of -1 disables that bound in isWithinFilterTimeRange. The value is compared with
	 * whatever time unit the calling path measured.
	 */
	long					minTimeFilter				= -1;
	long					maxTimeFilter				= -1;
	/**
	 * When true, addNormalLine ends an open transaction on the very next line, whether or not it
	 * matches an end pattern.
	 */
	boolean					endTransactionOnNextLogEntry = false;
	/**
	 * 1000*60*60 = 3,600,000 ms. An open transaction whose last history time is further behind
	 * than this is aborted or timed out.
	 */
	long					maxTimeGapAllowed			= 1000*60*60;	// 1 hour
	/**
	 * Set by read(); addLine switches on it, and it also decides the lookup key used by
	 * checkTimingSplitOnAttribute.
	 */
	ExtractTimingType		extractTimingType			= ExtractTimingType.TIMING_None;

	/**
	 * Replaced wholesale by read(); an empty list makes the matching find* method return false for
	 * every line.
	 */
	ArrayList<SmLineMatcher> startItemPatterns			= new ArrayList<>();
	ArrayList<SmLineMatcher> endItemPatterns			= new ArrayList<>();
	ArrayList<SmLineMatcher> failItemPatterns			= new ArrayList<>();
	ArrayList<SmLineMatcher> successItemPatterns			= new ArrayList<>();

	/**
	 * Opened lazily by getTraceChangesLogFile and closed by closeTraceChangesLogFile, which resets
	 * it to null.
	 */
	PrintWriter				traceChangesLogWriter		= null;
	/**
	 * Each of these is created on first use by its getter and then reused, so settings such as
	 * tick length and listeners are applied once.
	 */
	CountCalculator			threadCalc					= null;
	CountCalculator			startThreadCalc				= null;
	CountCalculator			endThreadCalc				= null;
	CountCalculator			abortThreadCalc				= null;
	CountCalculator			accumTransTimeCalc			= null;
	CountCalculator			avTransTimeOverTimeCalc		= null;
	AvTransTimeCalculator	avCalc						= null;
	AvTransTimeCalculator	avFailCalc					= null;
	AvTransTimeCalculator	avSuccessCalc				= null;
	SrcFileLineTimeCalculator srcLineCalc				= null;
	SrcFileLineTimeCalculator lockDetectSrcLineCalc		= null;
	NestedTraceItem			srcNestedList				= null;
	/**
	 * Statistics only: numLinesProcessed counts every line passed to addNormalLine, and
	 * numTransAborted counts aborted, timed-out and not-completed transactions.
	 */
	int						numLinesProcessed			= 0;
	int						numLinesOutsideTranstion	= 0;
	int						numTransAborted				= 0;
	/**
	 * Incremented by reportEnterProcess and decremented by every path that ends a transaction.
	 */
	int						numActiveThreads			= 0;
	/**
	 * Stays -1 until the outer checkTimeTick runs; reportNotCompletedProcess uses it as the end
	 * time of transactions still open when the trace closes.
	 */
	long					latestTimeStamp				= -1;
	/**
	 * Snapshots of the cumulative average calculator, one per completed tick, used by
	 * calcAvTransTimeOverTime to report a moving window.
	 */
	ArrayList<AvTransTimeCalculator> avTransHistory		= new ArrayList<>();

	/**
	 * Selects how addLine measures time: LDAP modes parse or derive query times, ThreadState also
	 * records per-thread state, and all other values go through the normal start/end matching.
	 */
	public enum ExtractTimingType {
		TIMING_None,
		TIMING_SrcStep,
		TIMING_Ldap,
		TIMING_LdapWait,
		TIMING_LdapPlusWait,
		TIMING_ThreadState,
		TIMING_SQL,
		TIMING_ReturnValue,
		TIMING_AccumExecuteTime,
		TIMING_ExecuteTime
	}

	@Override
	String getItemType() {
		return TimeTrace_ItemType;
	}

	/**
	 * Used by getSrcNestedList; for an item named "Auth" this gives "Auth_LockSubList".
	 */
	public static String getLockDetectSubListName(String name) {
		String nestedName = name + "_LockSubList";
		return nestedName;
	}

	public TimeTraceItem_Abstract(String itemName) {
		super();
		this.itemName = itemName;
	}

	public boolean isRunStartAndEnd() {
		return runStartAndEnd;
	}

	public boolean isRunStartAndEndDelta() {
		return runStartAndEndDelta;
	}

	public boolean isRunAccumOpenTransTime() {
		return runAccumOpenTransTime;
	}

	public boolean isRunSrcLineTime() {
		return runSrcLineTime;
	}

	public boolean isRunAvTransTimeOverTime() {
		return this.runAvTransTimeOverTime;
	}

	public ExtractTimingType getExtractTimingType() {
		return extractTimingType;
	}

	/**
	 * Pattern lists are handed to the main tracer through addFilters2 right after loading, so the
	 * lines they match are registered with it alongside the boolean options read below.
	 */
	@Override
	public void read(RuntimeProperties runtimeProperties) {
		super.read(runtimeProperties);

		startItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("StartPattern"));
		endItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("EndPattern"));
		failItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("FailPattern"));
		successItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("SuccessPattern"));

		getSmTraceMain().addFilters2(startItemPatterns);
		getSmTraceMain().addFilters2(endItemPatterns);
		getSmTraceMain().addFilters2(failItemPatterns);
		getSmTraceMain().addFilters2(successItemPatterns);

		termTransactionOnNewStartPattern = runtimeProperties.getPropertyAsBoolean(buildKey("TerminateTransactionOnNewStartPattern"), true);
		termTransactionOnlyOnSameNewStartPattern = runtimeProperties.getPropertyAsBoolean(buildKey("TerminateTransactionOnlyOnSameNewStartPattern"), false);

		extractLongTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractLongTransactions"), false);
		extractAbortedTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractAbortedTransactions"), false);
		extractNotCompletedTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractNotCompletedTransactions"), false);

		// Lock detection runs only when both the global key and this item's key are true; the item
		// key is read only if the global one is set.
		runLockDetect = runtimeProperties.getPropertyAsBoolean(buildGlobalKey("LockDetect"), false);
		if (runLockDetect) {
			runLockDetect = runtimeProperties.getPropertyAsBoolean(buildKey("LockDetect"), false);
		}
		runStartAndEnd = runtimeProperties.getPropertyAsBoolean(buildKey("StartAndEnd"), false);
		runStartAndEndDelta = runtimeProperties.getPropertyAsBoolean(buildKey("StartAndEndDelta"), false);
		runAccumOpenTransTime = runtimeProperties.getPropertyAsBoolean(buildKey("AccumOpenTransTime"), false);
		runAvTransTimeOverTime = runtimeProperties.getPropertyAsBoolean(buildKey("AvTransTimeOverTime"), false);
		runSrcLineTime = runtimeProperties.getPropertyAsBoolean(buildKey("SrcLineTime"), false);

		endTransactionOnNextLogEntry = runtimeProperties.getPropertyAsBoolean(buildKey("EndTransactionOnNextLogEntry"), false);

		// Matching is by lowercase prefix, and the order matters: "ldappluswait" and "ldapwait"
		// are tested before "ldap", because startsWith("ldap") would also accept them. For example
		// "LdapWait" becomes "ldapwait" and selects TIMING_LdapWait. An unknown value logs a
		// warning and falls back to SrcStep, which is also the value used when the key is missing.
		String key = buildKey("ExtractTimingType");
		String extractTimingTypeVal = runtimeProperties.getProperty(key, "SrcStep");
		extractTimingTypeVal = extractTimingTypeVal.toLowerCase();
		if (extractTimingTypeVal.startsWith("srcstep")) {
			extractTimingType = ExtractTimingType.TIMING_SrcStep;
		}
		else if (extractTimingTypeVal.startsWith("ldappluswait")) {
			extractTimingType = ExtractTimingType.TIMING_LdapPlusWait;
		}
		else if (extractTimingTypeVal.startsWith("ldapwait")) {
			extractTimingType = ExtractTimingType.TIMING_LdapWait;
		}
		else if (extractTimingTypeVal.startsWith("ldap")) {
			extractTimingType = ExtractTimingType.TIMING_Ldap;
		}
		else if (extractTimingTypeVal.startsWith("sql")) {
			extractTimingType = ExtractTimingType.TIMING_SQL;
		}
		else if (extractTimingTypeVal.startsWith("threadstate")) {
			extractTimingType = ExtractTimingType.TIMING_ThreadState;
		}
		else if (extractTimingTypeVal.startsWith("returnvalue")) {
			extractTimingType = ExtractTimingType.TIMING_ReturnValue;
		}
		else if (extractTimingTypeVal.startsWith("accumexecutetime")) {
			extractTimingType = ExtractTimingType.TIMING_AccumExecuteTime;
		}
		else if (extractTimingTypeVal.startsWith("executetime")) {
			extractTimingType = ExtractTimingType.TIMING_ExecuteTime;
		}
		else {
			logger.warning("Unknown value for " + key + "=" + extractTimingTypeVal + " defaulting to SrcStep");
			extractTimingType = ExtractTimingType.TIMING_SrcStep;
		}

		// The current field values act as defaults, so an absent key keeps -1 (disabled) for both
		// filters and one hour for the gap.
		minTimeFilter = runtimeProperties.getPropertyAsLong(buildKey("MinTimeFilter"), minTimeFilter);
		maxTimeFilter = runtimeProperties.getPropertyAsLong(buildKey("MaxTimeFilter"), maxTimeFilter);
		maxTimeGapAllowed = runtimeProperties.getPropertyAsLong(buildKey("MaxTimeGapAllowed"), maxTimeGapAllowed);
		traceChanges = runtimeProperties.getPropertyAsBoolean(buildKey("TraceChanges"), traceChanges);

	}

	/**
	 * True only when one single start pattern matches both lines. A line matching pattern A does
	 * not count when the transaction was opened by pattern B.
	 */
	public boolean findEnterProcessRequestWithinTrans(SmTraceLine line, SmTraceLine origStartLine) {
		for (SmLineMatcher lineMatcher : startItemPatterns) {
			if (lineMatcher.find(line)) {
				if (lineMatcher.find(origStartLine)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any one start pattern is enough; the three methods below apply the same any-match rule to
	 * the end, fail and success lists.
	 */
	public boolean findEnterProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher: startItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	public boolean findLeaveProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher: endItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	public boolean findFailProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher: failItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	public boolean findSuccessProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher: successItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The log is created once in the report directory as "<itemName>_traceChanges.log"; FileWriter
	 * truncates an existing file. An IOException is printed and rethrown unchecked, which stops
	 * the caller.
	 */
	PrintWriter getTraceChangesLogFile() {
		try {
			if (traceChangesLogWriter == null) {
				File rptDir = getSmTraceMain().getTraceData().getOrCreateReportDir();
				String fileName = String.format("%s_traceChanges.log", itemName);
				File rptFile = new File(rptDir, fileName);
				traceChangesLogWriter = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			}
			return traceChangesLogWriter;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Flushes before closing so that buffered lines reach the file. Resetting the field to null
	 * means a later getTraceChangesLogFile call opens and truncates the file again.
	 */
	void closeTraceChangesLogFile() {
		if (traceChangesLogWriter != null) {
			traceChangesLogWriter.flush();
			traceChangesLogWriter.close();
			traceChangesLogWriter = null;
		}
	}

	/**
	 * Cached per item; the parent item keys calculators by name, the item name here and
	 * "LockDetect_" + item name in the lock-detect variant.
	 */
	public SrcFileLineTimeCalculator getSrcLineCalculator(){
		if (srcLineCalc == null) {
			String name = getItemName();
			srcLineCalc = getParentItem().getSrcFileLineCalculator (name);
		}
		return srcLineCalc;
	}
	public SrcFileLineTimeCalculator getLockDetectSrcLineCalculator(){
		if (lockDetectSrcLineCalc == null) {
			String name = "LockDetect_" + getItemName();
			lockDetectSrcLineCalc = getParentItem().getSrcFileLineCalculator (name);
		}
		return lockDetectSrcLineCalc;
	}

	public CountCalculator getSrcStateCounter(String srcLine) {
		String name = getItemName();
		return getSrcStateCounter (srcLine,name);
	}
	/**
	 * The Active counter is set not to reset at each interval, so it carries the number of threads
	 * currently in a state from one tick into the next. The Start and End counters keep their
	 * default reset behaviour.
	 */
	public CountCalculator getActiveSrcStateCounter(String srcLine) {
		CountCalculator calc = getSrcStateCounter (srcLine,"Active");
		calc.setResetCounterAtEachInterval(false);
		calc.setTickLength(getTimeTickLength());
		return calc;
	}
	public CountCalculator getStartSrcStateCounter(String srcLine) {
		return getSrcStateCounter (srcLine,"StateStart");
	}
	public CountCalculator getEndSrcStateCounter(String srcLine) {
		return getSrcStateCounter (srcLine,"StateEnd");
	}
	/**
	 * Each source state tag gets its own nested item under the lock sublist, and the counter
	 * inside it is named "<item>_<calcName>". For example, item "Auth" with calcName "StateEnd"
	 * gives "Auth_StateEnd". The tick length is set again on every call.
	 */
	public CountCalculator getSrcStateCounter(String srcLine, String calcName) {
	    NestedTraceItem srcNestedList = getSrcNestedList();
	    NestedTraceItem nested = srcNestedList.getNestedTraceItem(srcLine);
		String name = getItemName() + "_" + calcName;
		CountCalculator calc = nested.getCounter(name);
		calc.setTickLength(getTimeTickLength());
		return calc;
	}
	void closeSrcStateCounter() {
	    NestedTraceItem srcNestedList = getSrcNestedList();
	    srcNestedList.closeTrace();
	}

	/**
	 * Created once from the parent item under the "_LockSubList" name, and shared by all state
	 * counters of this item.
	 */
	public NestedTraceItem getSrcNestedList() {
	    if (srcNestedList == null) {
	        String nestedName = getLockDetectSubListName (getItemName());
            srcNestedList = getParentItem().getNestedTraceItem (nestedName);
        }
	    return srcNestedList;
    }


	/**
	 * Delegates to the average calculator, creating it first if it does not exist yet.
	 */
	public boolean isReportEnabled() {
		return (getAvTransCalculator().isReportEnabled());
	}
	/**
	 * Configured only when first created: the long-transaction flag comes from read(), and only
	 * TIMING_Ldap marks the values as millisecond times. The fail and success variants below
	 * repeat this with "_Fail" and "_Success" suffixes.
	 */
	public AvTransTimeCalculator getAvTransCalculator() {
		if (avCalc == null) {
			String name = getItemName();
			avCalc = getParentItem().getTransCalculator(name);
			avCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avCalc.setHasMilliSecTime(true);
			}
		}
		return avCalc;
	}

	public AvTransTimeCalculator getAvFailedTransCalculator() {
		if (avFailCalc == null) {
			String name = getItemName()+"_Fail";
			avFailCalc = getParentItem().getTransCalculator(name);
			avFailCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avFailCalc.setHasMilliSecTime(true);
			}
		}
		return avFailCalc;
	}
	public AvTransTimeCalculator getAvSuccessTransCalculator() {
		if (avSuccessCalc == null) {
			String name = getItemName()+"_Success";
			avSuccessCalc = getParentItem().getTransCalculator(name);
			avSuccessCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avSuccessCalc.setHasMilliSecTime(true);
			}
		}
		return avSuccessCalc;
	}

	/**
	 * The listener is attached only on creation, so each tick of this counter calls
	 * updateAvTransTimeOverTime exactly once. It is set not to reset because the values it holds
	 * are averages, not counts.
	 */
	public CountCalculator getAvTransTimeOverTimeCalculator() {
		if (avTransTimeOverTimeCalc == null) {
			String name = getItemName()+"_AvTransTimeOverTime";
			avTransTimeOverTimeCalc = getParentItem().getCounter (name);
			avTransTimeOverTimeCalc.setResetCounterAtEachInterval(false);
			avTransTimeOverTimeCalc.setTickLength(getTimeTickLength());
			avTransTimeOverTimeCalc.addListener(new CountCalculator.CheckTimeTickListener() {
				@Override
				public void timeTick(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
					updateAvTransTimeOverTime(result,newtimestamp);
				}
			});
		}
		return avTransTimeOverTimeCalc;
	}

	/**
	 * Same pattern as the average-over-time counter, with its tick listener routed to
	 * updateAccumOpenTransTime.
	 */
	public CountCalculator getAccumOpenTransTimeCalculator() {
		if (accumTransTimeCalc == null) {
			String name = getItemName()+"_AccumOpenTransTime";
			accumTransTimeCalc = getParentItem().getCounter (name);
			accumTransTimeCalc.setResetCounterAtEachInterval(false);
			accumTransTimeCalc.setTickLength(getTimeTickLength());
			accumTransTimeCalc.addListener(new CountCalculator.CheckTimeTickListener() {
				@Override
				public void timeTick(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
					updateAccumOpenTransTime(result,newtimestamp);
				}
			});
		}
		return accumTransTimeCalc;
	}

	/**
	 * The Start, End and Aborted counters are created with default reset behaviour, so they count
	 * events per interval. The Active counter below does not reset, so it carries the number of
	 * open transactions.
	 */
	public CountCalculator getStartTraceCounter() {
		if (startThreadCalc == null) {
			String name = getItemName() + "_TransStart";
			startThreadCalc = getParentItem().getCounter (name);
			startThreadCalc.setTickLength (getTimeTickLength());
		}
		return startThreadCalc;
	}
	public CountCalculator getEndTraceCounter() {
		if (endThreadCalc == null) {
			String name = getItemName() + "_TransEnd";
			endThreadCalc = getParentItem().getCounter (name);
			endThreadCalc.setTickLength (getTimeTickLength());
		}
		return endThreadCalc;
	}
	public CountCalculator getAbortTraceCounter() {
		if (abortThreadCalc == null) {
			String name = getItemName() + "_TransAborted";
			abortThreadCalc = getParentItem().getCounter (name);
			abortThreadCalc.setTickLength (getTimeTickLength());
		}
		return abortThreadCalc;
	}
	public CountCalculator getTraceCalculator() {
		if (threadCalc == null) {
			String name = getItemName() + "_Active";
			threadCalc = getParentItem().getCounter (name);
			threadCalc.setResetCounterAtEachInterval (false);
			threadCalc.setTickLength(getTimeTickLength());
		}
		return threadCalc;
	}
	int getNumActiveThreads() {
		return numActiveThreads;
	}
	void incNumActiveThreads() {
		numActiveThreads++;
	}
	void decNumActiveThreads() {
		numActiveThreads--;
	}

	long getLatestTimeStamp() {
		return latestTimeStamp;
	}

	/**
	 * Records the timestamp for reportNotCompletedProcess and advances every counter. The last two
	 * calls create the accumulated and average-over-time calculators even when their run flags are
	 * off; their update methods return early in that case.
	 */
	@Override
	public void checkTimeTick(long timestamp) {
		latestTimeStamp = timestamp;
		getTraceCalculator ().checkTimeTick(timestamp);
		getStartTraceCounter ().checkTimeTick(timestamp);
		getEndTraceCounter ().checkTimeTick(timestamp);
		getAbortTraceCounter ().checkTimeTick(timestamp);
		checkAvTransTimeOverTime (timestamp);
		checkAccumOpenTransTime (timestamp);
		getAccumOpenTransTimeCalculator ().checkTimeTick(timestamp);
		getAvTransTimeOverTimeCalculator ().checkTimeTick(timestamp);
	}
	/**
	 * Only ensures that the calculator and its listener exist; the actual work happens when that
	 * counter's tick fires.
	 */
	void checkAvTransTimeOverTime(long timestamp) {
		if (isRunAvTransTimeOverTime() == false) {
			return;
		}
		// creates the calculator and registers its time tick listener on first use
		getAvTransTimeOverTimeCalculator ();
	}
	/**
	 * Polls where the timestamp falls relative to the calculator's current tick.
	 * TIMETICK_NotStarted starts the ticking, and TIMETICK_AfterEnd writes the average for the
	 * tick that just closed.
	 */
	void XcheckAvTransTimeOverTime(long timestamp) {
		if (isRunAvTransTimeOverTime() == false) {
			return;
		}
		CountCalculator calc = getAvTransTimeOverTimeCalculator ();
		CountCalculator.TimeTickCheckResult timeTickCheckResult = calc.checkTimeTickRange(timestamp);
		switch (timeTickCheckResult) {
		case TIMETICK_NotStarted :
			calc.checkTimeTick(timestamp);
			break;
		case TIMETICK_AfterEnd :
			long endTimeTick = calc.getEndTimeTick();
			calcAvTransTimeOverTime (endTimeTick);
			break;
		default :
			break;
		}

	}
	/**
	 * Runs from the tick listener. Only TIMETICK_AfterEnd writes values, stamped with the
	 * counter's end time tick, so each completed interval gets one data point.
	 */
	void updateAvTransTimeOverTime(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
		if (isRunAvTransTimeOverTime() == false) {
			return;
		}
		switch (result) {
		case TIMETICK_AfterEnd :
			CountCalculator calc = getAvTransTimeOverTimeCalculator ();
			long endTimeTick = calc.getEndTimeTick();
			calcAvTransTimeOverTime (endTimeTick);
			break;
		default :
			break;
		}
	}
	/**
	 * Reports the cumulative average minus the oldest snapshot once more than five snapshots are
	 * held. By the 7th call the history holds six snapshots; the first is removed and subtracted,
	 * leaving the transactions of ticks 2 to 7. A new snapshot is then appended, so from then on
	 * the size returns to six after each call.
	 */
	void calcAvTransTimeOverTime(long timestamp){
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		AvTransTimeCalculator reportAvCalc = avCalc.createClone();
		if (avTransHistory.size() > 5) {
			// remove the oldest item to keep a moving average
			AvTransTimeCalculator oldAvCalc = avTransHistory.remove(0);
			reportAvCalc.subtract (oldAvCalc);
		}

		CountCalculator avCountCalc = getAvTransTimeOverTimeCalculator ();

		AvTransTimeCalculator.ReturnValue currentValue = reportAvCalc.getCurrentValue();
		long avValue = currentValue.getAvTimeInMs();
		long minValue = currentValue.getMinTimeInMs();
		long maxValue = currentValue.getMaxTimeInMs();
		avCountCalc.setValues (timestamp,avValue,minValue,maxValue);

		AvTransTimeCalculator newAvCalc = avCalc.createClone();
		avTransHistory.add(newAvCalc);
	}

	/**
	 * Like checkAvTransTimeOverTime, this only makes sure the calculator and its listener exist.
	 */
	void checkAccumOpenTransTime(long timestamp) {
		if (isRunAccumOpenTransTime() == false) {
			return;
		}
		// creates the calculator and registers its time tick listener on first use
		getAccumOpenTransTimeCalculator ();
	}
	void XcheckAccumOpenTransTime(long timestamp) {
		if (isRunAccumOpenTransTime() == false) {
			return;
		}
		CountCalculator calc = getAccumOpenTransTimeCalculator ();
		CountCalculator.TimeTickCheckResult timeTickCheckResult = calc.checkTimeTickRange(timestamp);
		switch (timeTickCheckResult) {

		case TIMETICK_AfterEnd :
			long endTimeTick = calc.getEndTimeTick();
			calcAccumOpenTransTime (endTimeTick);
			break;
		default :
			break;
		}

	}
	/**
	 * Runs from the accumulated counter's tick listener and writes a value only when a tick has
	 * ended (TIMETICK_AfterEnd).
	 */
	void updateAccumOpenTransTime(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
		if (isRunAccumOpenTransTime() == false) {
			return;
		}
		switch (result) {
		case TIMETICK_AfterEnd :
			CountCalculator calc = getAccumOpenTransTimeCalculator ();
			long endTimeTick = calc.getEndTimeTick();
			calcAccumOpenTransTime (endTimeTick);
			break;
		default :
			break;
		}
	}
	/**
	 * Without an argument, the counter's last updated time is used as the timestamp, which lets
	 * reportNotCompletedProcess refresh the value at close.
	 */
	void calcAccumOpenTransTime(){
		CountCalculator calc = getAccumOpenTransTimeCalculator ();
		long timestamp = calc.getLastUpdatedTime();
		long accumTime = getAccumOpenTransTime(timestamp);
		calc.setValue(timestamp, accumTime);
	}
	void calcAccumOpenTransTime(long timestamp){
		CountCalculator calc = getAccumOpenTransTimeCalculator ();
		long accumTime = getAccumOpenTransTime(timestamp);
		calc.setValue(timestamp, accumTime);
	}

	/**
	 * Implemented by subclasses: the accumulated open-transaction time at the given timestamp,
	 * which is stored in the AccumOpenTransTime counter.
	 */
	protected abstract long getAccumOpenTransTime(long timestamp);

	void closeAccumOpenTransTimeCounter() {
		CountCalculator calc = getAccumOpenTransTimeCalculator ();
		calc.closeTrace();
	}

	/**
	 * Closes every counter, creating any that were never used, and then flushes and closes the
	 * change log. Per-thread objects are closed through their own closeTrace.
	 */
	@Override
	public void closeTrace() {
		getTraceCalculator().closeTrace();
		getStartTraceCounter ().closeTrace();
		getEndTraceCounter ().closeTrace();
		getAbortTraceCounter ().closeTrace();
		closeSrcStateCounter ();
		closeAccumOpenTransTimeCounter ();
		getAvTransTimeOverTimeCalculator().closeTrace();
		closeTraceChangesLogFile();
	}

	/**
	 * Per-thread state: one reusable SmTransactionInfo, the previous line for gap-based timing,
	 * and the last line carrying a source state tag for lock detection. It reads and updates the
	 * outer item's fields and calculators directly.
	 */
	class TraceThreadStateInfo {
		String			threadId		= null;
		SmTransactionInfo lastTransaction	= null;
		SmTraceLine		lastLine		= null;
		SmTraceLine		lastStateLine	= null;

		public String getThreadId() {
			return threadId;
		}

		public void setThreadId(String threadId) {
			this.threadId = threadId;
		}

		/**
		 * Created on demand with the parent item set; in ThreadState mode the transaction is not
		 * saved.
		 */
		SmTransactionInfo getLastTransaction() {
			if (lastTransaction == null) {
				lastTransaction = new SmTransactionInfo();
				lastTransaction.setParentItem (getParentItem());
				if (extractTimingType == ExtractTimingType.TIMING_ThreadState) {
					lastTransaction.setSaveTrans(false);
				}
			}
			return lastTransaction;
		}

		/**
		 * Dropping the transaction makes the next getLastTransaction create a new one, after its
		 * old transaction log is deleted.
		 */
		void close() {
			if (lastTransaction != null) {
				lastTransaction.deleteOldTransLog();
				lastTransaction = null;
			}
		}

		TraceThreadStateInfo() {
		}

		TraceThreadStateInfo(String threadId) {
			this.threadId = threadId;
		}

		/**
		 * A null transaction means nothing was ever started on this thread, so this returns false
		 * without creating one.
		 */
		public boolean isWithinTransaction() {
			if (lastTransaction == null) {
				return false;
			}
			return getLastTransaction().isWithinTransaction();
		}
		public boolean isTransactionComplete() {
			if (lastTransaction == null) {
				return true;
			}
			if (isWithinTransaction()) {
				return false;
			}
			return true;
		}
		void limitMemoryUsage() {
			getLastTransaction().limitMemoryUsage();
		}

		/**
		 * Counters are advanced to the line's time before any value changes, so increments land in
		 * the interval the line belongs to.
		 */
		public void addLine(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.checkTimeTick(timestamp);
			calc = getStartTraceCounter();
			calc.checkTimeTick(timestamp);
			calc = getEndTraceCounter();
			calc.checkTimeTick(timestamp);
			checkAccumOpenTransTime(timestamp);
			checkAvTransTimeOverTime(timestamp);

			switch (extractTimingType) {
			case TIMING_Ldap :
				addLdapTimingLine (msg);
				break;
			case TIMING_LdapWait :
			case TIMING_LdapPlusWait :
				addLdapTimingPlusWaitLine (msg);
				break;
			// ThreadState falls through to addNormalLine, so it gets both state tracking and
			// normal start/end handling. SrcStep, SQL, ReturnValue and the remaining modes take
			// only the default branch.
			case TIMING_ThreadState :
				addThreadStateLine (msg);
				// continue to handle the rest
			default :
				addNormalLine (msg);
				break;
			}
			// In LDAP modes, LogMessage lines are not kept as lastLine, so the next gap is
			// measured from the previous real entry.
			switch (extractTimingType) {
			case TIMING_Ldap :
			case TIMING_LdapWait :
			case TIMING_LdapPlusWait :
				if (msg.getMessage().startsWith("LogMessage") == false) {
					// ignore LogMessage entries when tracking last line
					lastLine = msg;
				}
				break;
			default :
				// set this after processing, otherwise on differernce will always be zero
				lastLine = msg;
				break;
			}

		}
		/**
		 * Called with the tracer's current time. If no line of the open transaction has arrived
		 * within maxTimeGapAllowed, it is closed as timed out.
		 */
		public void checkTimeTick(long timestamp) {
			if (isWithinTransaction()) {
				if (checkIfTimeGapTooLong (timestamp)) {
					reportTimedOutProcess (timestamp);
				}
			}
		}
		/**
		 * An open transaction at a log restart counts as aborted, and the thread state is then
		 * reset.
		 */
		public void abortTraceFromLogRestart(SmTraceLine line) {
			if (isWithinTransaction()) {
				reportAbortedProcess (line);
			}
			close();
		}
		/**
		 * A transaction still open at the end of the trace is recorded as not completed rather
		 * than aborted.
		 */
		public void closeTrace() {
			if (isWithinTransaction()) {
				reportNotCompletedProcess();
			}
			close();
		}
		long getGraceTime() {
			TraceReportData traceData = getSmTraceMain().getTraceData();
			long graceTime = traceData.getGraceTime();
			return graceTime;
		}
		/**
		 * Only start-pattern lines are parsed. Line breaks are removed first because
		 * Scanner.findInLine stops at a line separator. For "... took 2 seconds and 345678
		 * microseconds" the time is 2*1000 + 345678/1000 = 2345 ms, keyed by the text before "
		 * took".
		 */
		public void addLdapTimingLine (SmTraceLine line) {
			if (findEnterProcessRequest(line) == false) {
				return;
			}
			String msg = line.getMessage();
			try {
				msg = msg.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]", "");
				Scanner s = new Scanner(msg);
				s.findInLine("(.+) took (\\d+) seconds and (\\d+) microseconds");
				// When the pattern is not found, match() throws IllegalStateException, and a bad
				// number throws NumberFormatException, an IllegalArgumentException. Both are
				// caught below; the line is reported and dropped.
				MatchResult result = s.match();
				if (result.groupCount() != 3) {
					System.out.println ("Unable to parse LDAP Line : " + msg);
					return;
				}
				String lookupKey = result.group(1);
				long sec = Long.parseLong(result.group(2));
				long ignoreCutoffTime = 24*60*60;  // 1 day, ignore any transatcions longer than this
				// Lines reporting 86,400 seconds (one day) or more are printed as skipped and not
				// counted.
				if (sec < ignoreCutoffTime) {
					long microsec = Long.parseLong(result.group(3));
					long transTime = sec * 1000 + microsec/1000;  // only milli-second
					if (isWithinFilterTimeRange (transTime)) {
						AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
						avCalc.addTransTime (transTime);
						if (transTime >= getGraceTime()) {
							avCalc.incExceedGraceTimeCount ();
						}
						long timestamp = line.getTimestamp().getTime();
						CountCalculator ccalc = TimeTraceItem_Abstract.this.getStartTraceCounter ();
						ccalc.incValue();
						ccalc = TimeTraceItem_Abstract.this.getEndTraceCounter ();
						ccalc.incValue(timestamp);

						SrcFileLineTimeCalculator calc = TimeTraceItem_Abstract.this.getSrcLineCalculator ();
						calc.addEntry(lookupKey, line, transTime);
					}
					s.close();
				}
				else {
					System.out.println ("Skipping early LDAP Line : " + msg);
				}
			}
			catch (NoSuchElementException e) {
				System.out.println ("Unable to parse LDAP Line : " + msg);
			}
			catch (IllegalArgumentException e) {
				System.out.println ("Unable to parse LDAP Line : " + msg);
			}
			catch (IllegalStateException e) {
				System.out.println ("Unable to parse LDAP Line : " + msg);
			}
		}

		/**
		 * Needs the previous line because the wait is the gap between the two log entries. With a
		 * gap of 500 and a parsed query time of 120, LdapWait records 380 and LdapPlusWait records
		 * 500.
		 */
		public void addLdapTimingPlusWaitLine (SmTraceLine line) {
			if (lastLine == null) {
				// LDAP timing only works if previous line is the start of the execution
				return;
			}
			if (findEnterProcessRequest(line) == false) {
				return;
			}
			long currentTime = line.getTimestamp().getTime();
			long prevTime = lastLine.getTimestamp().getTime();
			long timeSinceLastLogEntry = currentTime - prevTime;
			String msg = line.getMessage();
			LDAPLineParser ldapLineParser = new LDAPLineParser ();
			ldapLineParser.parse (msg);
			if (ldapLineParser.isSuccess() == false) {
				System.out.println ("Unable to parse LDAP Line : " + msg);
				return;
			}
			String lookupKey = ldapLineParser.getLDAPQuery();
			long ldapQueryTime = ldapLineParser.getLDAPQueryTime();
			long transTime = 0;
			switch (extractTimingType) {
			case TIMING_Ldap :
				transTime = ldapQueryTime;
				break;
			case TIMING_LdapWait :
				transTime = timeSinceLastLogEntry - ldapQueryTime;
				break;
			case TIMING_LdapPlusWait :
				transTime = timeSinceLastLogEntry;
				break;
			default :
				break;
			}
			// A negative time, where the query took longer than the gap between entries, is
			// printed with both raw lines and counted as 0.
			if (transTime < 0) {
				String errMsg = "Trans time was less than zero : " + transTime + "\n";
				errMsg = errMsg + "    time since last log entry was : " + timeSinceLastLogEntry + "\n";
				errMsg = errMsg + "    ldap query time was           : " + ldapQueryTime + "\n";
				errMsg = errMsg + " from last line : " + lastLine.getRawDataLine();
				errMsg = errMsg + "      this line : " + line.getRawDataLine() ;
				System.out.println (errMsg);
				transTime = 0;
			}
			if (isWithinFilterTimeRange (transTime)) {
				AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
				avCalc.addTransTime (transTime);
				if (transTime >= getGraceTime()) {
					avCalc.incExceedGraceTimeCount ();
				}
				long timestamp = line.getTimestamp().getTime();
				CountCalculator ccalc = TimeTraceItem_Abstract.this.getStartTraceCounter ();
				ccalc.incValue();
				ccalc = TimeTraceItem_Abstract.this.getEndTraceCounter ();
				ccalc.incValue(timestamp);
				SrcFileLineTimeCalculator calc = TimeTraceItem_Abstract.this.getSrcLineCalculator ();
				calc.addEntry(lookupKey, line, transTime);
			}
		}

		boolean checkIfTimeGapTooLong (SmTraceLine msg) {
			long stepTime = msg.getTimestamp().getTime();
			return checkIfTimeGapTooLong (stepTime);
		}
		/**
		 * Measured from the transaction's last history time, not from the previous line. For
		 * example, a last time of 10:00:00 and a line at 11:00:01 give a gap of 3,601,000 ms,
		 * which exceeds the default of 3,600,000.
		 */
		boolean checkIfTimeGapTooLong (long stepTime) {
			long timegap = stepTime - getLastTransaction().getHistoryLastTransTime();
			if (timegap > maxTimeGapAllowed) {
				return true;
			}
			return false;
		}

		/**
		 * Decides whether a start-pattern line inside an open transaction should abort it. It is
		 * false whenever termTransactionOnNewStartPattern is off.
		 */
		boolean checkIfFindStartNewTransWithinTrans (SmTraceLine msg) {
			if (termTransactionOnNewStartPattern) {
				if (termTransactionOnlyOnSameNewStartPattern) {
					SmTraceLine firstLine = getLastTransaction().getFirstLine();
					if (findEnterProcessRequestWithinTrans (msg,firstLine)) {
						return true;
					}
				}
				else if (findEnterProcessRequest (msg)){
					return true;
				}
			}
			return false;
		}
		/**
		 * The state machine for one line. Inside a transaction, an over-long gap aborts it and the
		 * line itself is dropped. Otherwise an end match closes it and a new start match restarts
		 * it. Any other line is appended. Outside a transaction, only a start match has an effect,
		 * and a line matching both start and end is a one-line transaction.
		 */
		public void addNormalLine(SmTraceLine msg) {
			if (isWithinTransaction()) {
				if (checkIfTimeGapTooLong (msg)) {
					reportAbortedProcess(msg);
				}
				else {
					checkTimingSplitOnSrcLine(msg);
					if (endTransactionOnNextLogEntry || findLeaveProcessRequest(msg)) {
						reportLeaveProcess(msg);
						checkTimingSplitOnAttribute (msg);
					}
					else {
						// reportAbortedProcess must run before startTrans, because it ends and
						// records the old transaction through the same SmTransactionInfo that
						// startTrans reuses.
						if (checkIfFindStartNewTransWithinTrans(msg)) {
							reportAbortedProcess(msg);
							getLastTransaction().startTrans(msg);
							reportEnterProcess(msg);
							checkFindTransStatus(msg);
						}
						else {
							checkThreadSrcLineStateChange (msg);
							checkFindTransStatus(msg);
							getLastTransaction().addLine(msg);
						}
					}
				}
			}
			else {
				// not within a transaction, look for new start of transaction
				if (findEnterProcessRequest(msg)) {
					getLastTransaction().startTrans(msg);
					reportEnterProcess(msg);
					checkFindTransStatus(msg);
				    if (findLeaveProcessRequest(msg)) {      // check if trans started and ended in one log line
						reportLeaveProcess(msg);
						checkTimingSplitOnAttribute (msg);
					}
				}
				else if (findLeaveProcessRequest(msg)){
	                numLinesOutsideTranstion++;
				}
				else {
	                // normal statement, but not within a started transaction, ignore this
					numLinesOutsideTranstion++;
				}
			}
			numLinesProcessed++;
		}

	    /**
	     * Runs after reportLeaveProcess so that getTransTime is final. In SQL mode the key is the
	     * query cut at the first "where", in any case. For example "SELECT a FROM t WHERE id=1"
	     * becomes "SELECT a FROM t ". In ReturnValue mode the key is the return value, and a null
	     * key records nothing.
	     */
	    void checkTimingSplitOnAttribute(SmTraceLine msg) {
	        String lookupKey = null;
	        if (extractTimingType == ExtractTimingType.TIMING_SQL) {
	            String sqlQuery = msg.getQuery();
	            if (sqlQuery != null) {
		            // query may have lots of details. Parse it down to the sql and tables
		            int brkPoint = sqlQuery.toLowerCase().indexOf ("where");
		            if (brkPoint != -1) {
		                sqlQuery = sqlQuery.substring(0, brkPoint);
		            }
		            lookupKey = sqlQuery;
	            }
	        }
	        else if (extractTimingType == ExtractTimingType.TIMING_ReturnValue) {
	            lookupKey = msg.getReturnValue();
	        }
	        if (lookupKey == null) {
	            return;
	        }
	        long elapsedTime = getLastTransaction ().getTransTime();
	        SrcFileLineTimeCalculator calc = TimeTraceItem_Abstract.this.getSrcLineCalculator ();
	        calc.addEntry(lookupKey, msg, elapsedTime);

	    }
	    /**
	     * Records the step from the previous line to this one. It needs SrcLineTime enabled,
	     * SrcStep mode and a previous line, so the first line of a thread adds nothing.
	     */
	    void checkTimingSplitOnSrcLine(SmTraceLine msg) {
	        if (runSrcLineTime == false) {
	            // ensures the source line time segmentation was requested by the run properties
	            return;
	        }
	        if (extractTimingType != ExtractTimingType.TIMING_SrcStep) {
	            return;
            }
            if (lastLine == null) {
	            return;
            }
	        SrcFileLineTimeCalculator calc = TimeTraceItem_Abstract.this.getSrcLineCalculator ();
            calc.addEntry(lastLine, msg);
        }
		/**
		 * In ThreadState mode a line opens a transaction when none is open and is appended
		 * otherwise. This runs before addNormalLine sees the same line.
		 */
		public void addThreadStateLine (SmTraceLine msg) {
			checkThreadSrcLineStateChange (msg);
			SmTransactionInfo lastTrans = getLastTransaction();
			if (lastTrans.isWithinTransaction() == false) {
				lastTrans.startTrans(msg);
			}
			else {
				getLastTransaction().addLine(msg);
			}
		}

		/**
		 * Both lists are checked independently, so one line can set both the fail and the success
		 * marks.
		 */
		void checkFindTransStatus(SmTraceLine msg) {
			if (findFailProcessRequest (msg)) {
				getLastTransaction().setTransIsFailed ();
			}
			if (findSuccessProcessRequest (msg)) {
				getLastTransaction().setTransIsSuccess ();
			}

		}
		/**
		 * Opens the first state of a transaction: the new tag's Active and StateStart counters go
		 * up. No previous state is closed, because endCheckThreadSrcLineStateChange cleared it
		 * when the last transaction ended.
		 */
		void startCheckThreadSrcLineStateChange(SmTraceLine msg) {
		    if (runLockDetect == false) {
		        return;
            }
            String newSrcLine = msg.getSrcFileStateTag();
            if (newSrcLine == null) {
		        return;
            }
            long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getActiveSrcStateCounter (newSrcLine);
			calc.incValue (timestamp);
			calc = getStartSrcStateCounter (newSrcLine);
			calc.incValue (timestamp);
			lastStateLine = msg;
		}
		/**
		 * A state change credits the time since the last tagged line to its tag, moves one thread out
		 * of that tag (Active down, StateEnd up) and into the new tag (Active up, StateStart up).
		 * Lines without a tag leave the current state open.
		 */
		void checkThreadSrcLineStateChange(SmTraceLine msg) {
            if (runLockDetect == false) {
                return;
            }
            String newSrcLine = msg.getSrcFileStateTag();
            if (newSrcLine == null) {
		        return;
            }
            long timestamp = msg.getTimestamp().getTime();
            // On the first tagged line there is no previous state to close, so only the entry side
            // is counted.
            if (lastStateLine != null) {
                String srcLine = lastStateLine.getSrcFileStateTag();
                SrcFileLineTimeCalculator srcCalc = TimeTraceItem_Abstract.this.getLockDetectSrcLineCalculator ();
                long timediff = timestamp - lastStateLine.getTimestamp().getTime();
                srcCalc.addEntry(srcLine, lastStateLine, timediff);

                CountCalculator calc = getActiveSrcStateCounter (srcLine);
                calc.decValue (timestamp);
                calc = getEndSrcStateCounter (srcLine);
                calc.incValue (timestamp);
            }
            CountCalculator calc = getActiveSrcStateCounter (newSrcLine);
            calc.incValue (timestamp);
            calc = getStartSrcStateCounter (newSrcLine);
            calc.incValue (timestamp);
            lastStateLine = msg;
		}
		/**
		 * Like checkThreadSrcLineStateChange, but it measures from lastLine instead of
		 * lastStateLine, and it only closes the previous state without opening the new one.
		 */
		void XendCheckThreadSrcLineStateChange(SmTraceLine msg) {
			if (runLockDetect == false) {
				return;
			}
			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			long timestamp = msg.getTimestamp().getTime();
			if (lastLine != null) {
				String srcLine = lastLine.getSrcFileStateTag();
				SrcFileLineTimeCalculator srcCalc = TimeTraceItem_Abstract.this.getLockDetectSrcLineCalculator ();
				long timediff = timestamp - lastLine.getTimestamp().getTime();
				srcCalc.addEntry(srcLine, lastLine, timediff);

				CountCalculator calc = getActiveSrcStateCounter (srcLine);
				calc.decValue (timestamp);
				calc = getEndSrcStateCounter (srcLine);
				calc.incValue (timestamp);
			}
		}
		void endCheckThreadSrcLineStateChange(SmTraceLine msg) {
		    long timestamp = msg.getTimestamp().getTime();
            endCheckThreadSrcLineStateChange (timestamp);
        }
        /**
         * Credits the time since the last tagged line to its tag and moves one thread out of that
         * tag. Clearing lastStateLine stops the idle gap before the next transaction from being
         * credited to the old tag.
         */
        void endCheckThreadSrcLineStateChange(long timestamp) {
            if (runLockDetect == false) {
                return;
            }
            if (lastStateLine != null) {
                String srcLine = lastStateLine.getSrcFileStateTag();
                if (srcLine == null) {
                    return;
                }
                SrcFileLineTimeCalculator srcCalc = TimeTraceItem_Abstract.this.getLockDetectSrcLineCalculator ();
                long timediff = timestamp - lastStateLine.getTimestamp().getTime();
                srcCalc.addEntry(srcLine, lastStateLine, timediff);
                lastStateLine = null;

                CountCalculator calc = getActiveSrcStateCounter (srcLine);
                calc.decValue (timestamp);
                calc = getEndSrcStateCounter (srcLine);
                calc.incValue (timestamp);
            }
        }


		/**
		 * A simpler start/end loop with no gap timeouts, no aborts on a new start and no status
		 * checks; lastLine is set before matching.
		 */
		public void addLine2(SmTraceLine msg) {
			lastLine = msg;
			if (isWithinTransaction() == false) {
				if (findEnterProcessRequest (msg)) {
					getLastTransaction().startTrans(msg);
					reportEnterProcess(msg);
				}
			}
			else {
				// transaction is not completed.. look for end of transaction
				if (findLeaveProcessRequest(msg)) {
					getLastTransaction().endTrans(msg);
					reportLeaveProcess(msg);
				}
				else {
					getLastTransaction().addLine(msg);
				}
			}
		}

		/**
		 * One start adds 1 to the Active counter, 1 to the Start counter and 1 to
		 * numActiveThreads, and opens the lock-detect state. With traceChanges on, it logs the new
		 * Active value and the raw line.
		 */
		void reportEnterProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.incValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println (" " + calc.getValue() + " inc :" + msg.getRawDataLine());
			}
			calc = getStartTraceCounter();
			calc.incValue(timestamp);
			incNumActiveThreads();
			startCheckThreadSrcLineStateChange (msg);
		}

		/**
		 * The order matters: the state is closed and the status read before endTrans, and endTrans
		 * must come before recordTransTime, which reads the finished transaction's time.
		 */
		void reportLeaveProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			endCheckThreadSrcLineStateChange (msg);
			checkFindTransStatus (msg);
			getLastTransaction().endTrans(msg);

			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println (" " + calc.getValue() + " dec :" + msg.getRawDataLine());
			}
			calc = getEndTraceCounter();
			calc.incValue(timestamp);
			decNumActiveThreads();
			recordTransTime();
		}
		/**
		 * A timeout lowers the Active counter but does not touch the Aborted counter. Its time is
		 * recorded as not completed.
		 */
		void reportTimedOutProcess(long timeStamp) {
			getAccumOpenTransTime (timeStamp);
			endCheckThreadSrcLineStateChange (timeStamp);
			getLastTransaction().endTrans();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timeStamp);
			decNumActiveThreads();
			recordNotCompletedTransTime();
			numTransAborted++;
		}
		/**
		 * The end time is the latest tick timestamp, because no closing line exists. The
		 * accumulated counter is refreshed at its own last updated time.
		 */
		void reportNotCompletedProcess() {
			long timestamp = getLatestTimeStamp();
			endCheckThreadSrcLineStateChange (timestamp);
			getLastTransaction().endTrans();
			decNumActiveThreads();
			recordNotCompletedTransTime();
			calcAccumOpenTransTime();
			numTransAborted++;
		}
		/**
		 * Adds the time to the not-completed statistics and saves the transaction only when
		 * ExtractNotCompletedTransactions is set.
		 */
		void recordNotCompletedTransTime() {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
			avCalc.addNotCompletedTransTime (transTime);

			saveNotCompletedTransactionFile();
		}
		void saveNotCompletedTransactionFile() {
			if (extractNotCompletedTransactions) {
				getLastTransaction().saveNotCompletedFile(getItemName());
			}
		}

		/**
		 * Same effect as reportAbortedProcess, except that it fetches the accumulated time instead
		 * of storing it and logs "dropped" in the change log.
		 */
		void reportDroppedProcess (SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			getAccumOpenTransTime (timestamp);
			endCheckThreadSrcLineStateChange (msg);
			getLastTransaction().endTrans();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println (" " + calc.getValue() + " dec (dropped) :" + msg.getRawDataLine());
			}
			calc = getAbortTraceCounter();
			calc.incValue(timestamp);
			decNumActiveThreads();
			recordAbortedTransTime();
			numTransAborted++;
		}
		/**
		 * An abort stores the accumulated open time at the line's time, closes the state, ends the
		 * transaction, moves one count from Active to Aborted, and records the time as aborted.
		 */
		void reportAbortedProcess (SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			calcAccumOpenTransTime (timestamp);
			endCheckThreadSrcLineStateChange (msg);
			getLastTransaction().endTrans();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println (" " + calc.getValue() + " dec (abort) :" + msg.getRawDataLine());
			}
			calc = getAbortTraceCounter();
			calc.incValue(timestamp);
			decNumActiveThreads();
			recordAbortedTransTime();
			numTransAborted++;
		}


		/**
		 * Aborted times go to the main calculator's aborted statistics; the file is written only
		 * when ExtractAbortedTransactions is set.
		 */
		void recordAbortedTransTime () {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
			avCalc.addAbortedTransTime (transTime);

			saveAbortedTransactionFile();
		}

		/**
		 * A failed transaction is added to the main calculator's aborted statistics and to the
		 * "_Fail" calculator as an ordinary time.
		 */
		void recordFailedTransTime () {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
			avCalc.addAbortedTransTime (transTime);

			avCalc = TimeTraceItem_Abstract.this.getAvFailedTransCalculator();
			avCalc.addTransTime (transTime);
		}
		void saveAbortedTransactionFile() {
			if (extractAbortedTransactions) {
				getLastTransaction().saveAbortedFile(getItemName());
			}
		}

		/**
		 * Each bound applies only when it is not -1. With min 100 and max -1, a time of 50 is
		 * rejected and a time of 5000 is kept.
		 */
		boolean isWithinFilterTimeRange(long transTime) {
			if (minTimeFilter != -1) {
				if (transTime < minTimeFilter) {
					return false;
				}
			}
			if (maxTimeFilter != -1) {
				if (transTime > maxTimeFilter) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Completed transactions are recorded in microseconds; the millisecond variant below
		 * follows the same rules.
		 */
		void recordTransTime () {
			recordTransTimeMicroSec ();
		}

		/**
		 * Success is checked before fail, so a transaction marked as both counts as success. The
		 * sub-graph calculators are fed only when the main calculator enables them. Times outside
		 * the filters are neither counted nor saved.
		 */
		void recordTransTimeMicroSec ()  {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTimeMicroSec();
			if (isWithinFilterTimeRange (transTime)) {
				AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTimeMicroSec (transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						TimeTraceItem_Abstract.this.getAvSuccessTransCalculator().addTransTimeMicroSec (transTime);
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTimeMicroSec (transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						TimeTraceItem_Abstract.this.getAvFailedTransCalculator().addTransTimeMicroSec (transTime);
					}
				}
				else {
					avCalc.addTransTimeMicroSec (transTime);
				}

				saveTransactionFile ();
			}
		}
		void recordTransTimeMilliSec ()  {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTime();
			if (isWithinFilterTimeRange (transTime)) {
				AvTransTimeCalculator avCalc = TimeTraceItem_Abstract.this.getAvTransCalculator ();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTime (transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						TimeTraceItem_Abstract.this.getAvSuccessTransCalculator().addTransTime (transTime);
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTime (transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						TimeTraceItem_Abstract.this.getAvFailedTransCalculator().addTransTime (transTime);
					}
				}
				else {
					avCalc.addTransTime (transTime);
				}

				saveTransactionFile ();
			}
		}

		/**
		 * Uses the outer avCalc field directly, so it relies on getAvTransCalculator having
		 * created it; both callers call that method first. A transaction at or over the grace time
		 * is counted and, with ExtractLongTransactions, saved.
		 */
		void saveTransactionFile() {
			if (getLastTransaction().exceedsGraceTime (getGraceTime())) {
				avCalc.incExceedGraceTimeCount();
				if (extractLongTransactions) {
					getLastTransaction().saveExceededGraceTimeFile(getItemName());
				}
			}
		}

		/**
		 * Gives "threadId:lineCount", for example "T12:0" when no transaction has been created
		 * yet.
		 */
		@Override
		public String toString() {
			String value = threadId;
			if (lastTransaction != null) {
				value += ":" + getLastTransaction().getTransLineCount();
			}
			else {
				value += ":0";
			}

			return value;
		}
	}

}
