/*
 * Measures transaction times for trace lines where work passes through a queue. An enqueue line
 * creates a pending per-transaction state in a per-tag FIFO. A later dequeue line pops that state
 * and binds it to the dequeuing process/thread key, so every later line from that thread feeds the
 * same transaction until it completes and is unbound. The "Current count is N" value on the first
 * queue line sets how many early dequeues to skip, because their enqueues came before the trace
 * began. read must run before addLine, since the pattern lists stay empty until then and no line
 * would match.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeTraceItem_TotalTrans extends TimeTraceItem_Abstract implements
		TimeTraceItem {

	static Logger logger = Logger.getLogger(TimeTraceItem_TotalTrans.class
			.getName());

	public static void main(String[] argv) {
	}

	public TimeTraceItem_TotalTrans(String itemName) {
		super(itemName);
	}

	/**
	 * Both lists stay empty until read fills them; with an empty list the matching find method
	 * returns false for every line.
	 */
	ArrayList<SmLineMatcher> enqueuePatterns = new ArrayList<SmLineMatcher>();
	ArrayList<SmLineMatcher> dequeuePatterns = new ArrayList<SmLineMatcher>();

	@Override
	public void read(RuntimeProperties runtimeProperties) {

		// Keys come from buildKey, so each item reads its own pattern lists; both lists are
		// registered with the shared trace main object before the superclass reads its own
		// settings.
		enqueuePatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("EnqueuePattern"));
		dequeuePatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("DequeuePattern"));

		getSmTraceMain().addFilters2(enqueuePatterns);
		getSmTraceMain().addFilters2(dequeuePatterns);
		super.read(runtimeProperties);
		
	}
	
	/**
	 * Returns true on the first configured matcher that finds the line; enqueue patterns are
	 * tested before dequeue patterns in addLine, so a line matching both counts as an enqueue.
	 */
	public boolean findEnqueuePattern(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : enqueuePatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean findDequeuePattern(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : dequeuePatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}


	
	/**
	 * Checks a literal message prefix rather than the configured patterns; it is used in
	 * checkQueueDepth to decide whether the first queue count includes the current entry.
	 */
	boolean isEnqueue(SmTraceLine msg) {
		if (msg.getMessage().startsWith("Enqueuing")) {
			return true;	
		}
		return false;
	}

	boolean isDequeue(SmTraceLine msg) {
		if (msg.getMessage().startsWith("Dequeuing")) {
			return true;	
		}
		return false;
		
	}
	
	final boolean debug = false;
	
	/**
	 * A line from a thread that is already bound goes straight to its state. Otherwise only
	 * enqueue or dequeue matches create or fetch a state, and any other line from an unbound
	 * thread is ignored apart from the start/end time check at the bottom.
	 */
	@Override
	public void addLine(SmTraceLine msg) {
		if (! isReportEnabled()) {
			return;
		}
		String prefix = "XX";
		// The key is built from pid and tid, the same way attachThreadToQueuedMessage builds the
		// key it stores.
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadId(msg.getPid(), msg.getTid());
		if (threadInfo == null) {
			// need to try and link to existing queue
			if (findEnqueuePattern(msg)) {
				// enqueue message
				threadInfo = enqueueMessage(msg);
				prefix = ">>";
			}
			else if (findDequeuePattern(msg)) {
				threadInfo = dequeueMessageAndAttachToThread(msg);
				prefix = " <";
			}
		}
		else {
			if (findEnqueuePattern(msg)) {
				System.out.println("Shouldnt happen");
				threadInfo = enqueueMessage(msg);
				prefix = "X>>";
			}
			else if (findDequeuePattern(msg)) {
				// The running transaction is ended as aborted before closing. Close must come
				// before the new attach: close on a local state removes its thread key from
				// threadLookup, and the new state is stored under that same key.
				threadInfo.endCheckThreadSrcLineStateChange(msg);
				threadInfo.reportAbortedProcess(msg);
				threadInfo.close();
			
				threadInfo = dequeueMessageAndAttachToThread(msg);
				prefix = "X <";
			}
		}
		
		// The enqueue or dequeue line itself is added to the state it created or popped, so it
		// becomes part of that transaction.
		if (threadInfo != null) {
			threadInfo.addLine(msg);
			
			if (prefix.equals("XX")) {
				prefix = " |";
			}
			// Closing a completed transaction unbinds the thread, so the next line from that
			// thread must again match a dequeue pattern to be tracked.
			if (threadInfo.isTransactionComplete()) {
				threadInfo.close();
				prefix = "<<";
			}			
		}

		// get line time for later calculations
		@SuppressWarnings("deprecation")
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		// Runs for every line after the report-enabled check, bound or not, so the overall start
		// and end times cover the whole trace.
		Date time = msg.getTimestamp();
		avCalc.checkStartEndTimes(time.getTime());
	
	}
	
	/**
	 * Open time is summed over three places: states bound to threads, the legacy queueList, and
	 * the per-tag queues, which hold states enqueued but not yet dequeued.
	 */
	@Override
	protected long getAccumOpenTransTime(long currentTime) {
		long accumTime = getAccumOpenTransTime(threadLookup.values(), currentTime);
		accumTime += getAccumOpenTransTime(queueList, currentTime);
		for (QueueForTag queue : queuePerPort.values()) {
			accumTime += getAccumOpenTransTime(queue.getQueue(), currentTime);
		}
		return accumTime;
	}

	/**
	 * Only states inside a transaction with a non-null last transaction contribute; each adds its
	 * accumulated time up to currentTime.
	 */
	long getAccumOpenTransTime(Iterable<TimeTraceItem_Abstract.TraceThreadStateInfo> threadInfos, long currentTime) {
		long accumTime = 0;
		for (TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo : threadInfos) {
			if (threadInfo.isWithinTransaction()) {
				SmTransactionInfo transInfo = threadInfo.getLastTransaction();
				if (transInfo != null) {
					long transTime = transInfo.getAccumTransTime(currentTime);
					accumTime += transTime;	
				}
			}
		}
		return accumTime;
	}
	
	/**
	 * Maps a pid/tid key to the state bound at dequeue; entries leave through
	 * TraceThreadStateInfo_Local.close.
	 */
	HashMap<String,TimeTraceItem_Abstract.TraceThreadStateInfo> threadLookup= new HashMap<String,TimeTraceItem_Abstract.TraceThreadStateInfo>();

	HashMap<String,TimeTraceItem_Abstract.TraceThreadStateInfo> getThreadLookup() {
		return threadLookup;
	}
	
	TimeTraceItem_Abstract.TraceThreadStateInfo getThreadInfoViaThreadId(String pidId, String threadId) {
		String threadkey = ThreadInfo.buildThreadKey(pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}
	
	TimeTraceItem_Abstract.TraceThreadStateInfo getThreadInfoViaThreadKey(String threadkey) {
		TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = threadLookup.get(threadkey);
		return threadInfo;
	}

	/**
	 * FIFO used only by the X-prefixed enqueue/dequeue methods and adjustQueueDepthTo; the per-tag
	 * queues in queuePerPort are separate.
	 */
	ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo> queueList = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
	
	TimeTraceItem_Abstract.TraceThreadStateInfo getQueuedThreadStateInfo() {
		if (queueList.size() == 0) {
			return null;
		}
		return queueList.remove(0);
	}

	/**
	 * Group 1 captures the "from IP ... with Port No ..." text that precedes the count, for use as
	 * a queue tag.
	 */
	Pattern ipAndPortPattern = Pattern.compile("(from IP \\S+ with Port No \\S+)\\. Current count is \\d+");
	static final String unknownTag = "unknown";
	/**
	 * Returns the fixed unknown tag for every message, so all enqueues and dequeues share one
	 * QueueForTag.
	 */
	String getFromTag(SmTraceLine msg) {
		return unknownTag;
	}
	
	/**
	 * For a message like "Queuing from IP a with Port No b. Current count is 3" the tag is "from
	 * IP a with Port No b"; with no match the unknown tag is returned.
	 */
	String XgetFromTag(SmTraceLine msg) {
		String txtMsg = msg.getMessage();
		
		Matcher matcher = ipAndPortPattern.matcher(txtMsg);
		String tag = unknownTag;
		if (matcher.find()) {
			tag = matcher.group(1);
		}
		return tag;
	}
	
	/**
	 * Holds the count parsed from the most recent queue line, or -1 when that line could not be
	 * parsed.
	 */
	long depthFromLastMessage = 0;
	void setDepthFromLastMessage(long depthFromLastMessage) {
		this.depthFromLastMessage = depthFromLastMessage;
	}
	
	long getDepthFromLastMessage() {
		return this.depthFromLastMessage;
	}
	
	/**
	 * Per-tag FIFO of pending states. depthFromTrace counts enqueues minus dequeues and can go
	 * negative when dequeues arrive with nothing queued.
	 */
	class QueueForTag {
		Date lastUpdateTime = null;
		String tag;
		String getTag() {
			return tag;
		}
		/**
		 * Returns true whenever more than one hour (3,600,000 ms) has passed since the last
		 * update, even if entries remain; it only prints the depth when that depth is positive.
		 * lastUpdateTime must already be set, since the constructor leaves it null.
		 */
		boolean isEmptyAndExpired(Date currentTime) {
			// if no messages for an hour, treat it as a new problem
			long deltaTime = currentTime.getTime() - lastUpdateTime.getTime();
			if (deltaTime > (60 * 60 * 1000)) {
				if (depthFromTrace > 0) {
					System.out.println("dropping queue with " + depthFromTrace + " entries in it");
				}
				return true;
			}
			return false;
		}
		QueueForTag(String tag) {
			this.lastUpdateTime = null;
			this.tag = tag;
		}
		
		long depthFromTrace = 0;
		void setDepthFromTrace(long depthFromTrace) {
			this.depthFromTrace = depthFromTrace;
		}

		long getDepthFromTrace() {
			return this.depthFromTrace;
		}
		ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo> queue = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
		ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo> getQueue() {
			return queue;
		}
		/**
		 * Each enqueue raises the depth first. If the depth is still zero or below, this enqueue
		 * is used up offsetting earlier unmatched dequeues and nothing is queued. Example: depth
		 * -2 becomes -1, so the method returns null and addLine records nothing for the line.
		 */
		TimeTraceItem_Abstract.TraceThreadStateInfo add() {
			depthFromTrace++;
			if (depthFromTrace <= 0) {
				return null;
			}
			TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = new TraceThreadStateInfo_Local();
			queue.add(threadInfo);
			return threadInfo;
		}
		int size() {
			return queue.size();
		}
		
		/**
		 * pop lowers the depth only when it removes an entry; otherwise create lowers it, so every
		 * dequeue lowers the depth by exactly one.
		 */
		TimeTraceItem_Abstract.TraceThreadStateInfo popOrCreate() {
			TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = pop();
			if (threadInfo == null) {
				threadInfo = create();
			}
			return threadInfo;
		}
		TimeTraceItem_Abstract.TraceThreadStateInfo pop() {
			if (queue.size() == 0) {
				return null;
			}

			depthFromTrace--;

			TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = queue.remove(0);
			return threadInfo;
		}

		/**
		 * The new state is not placed in the queue; it is returned for binding straight to the
		 * dequeuing thread.
		 */
		TimeTraceItem_Abstract.TraceThreadStateInfo create() {
			depthFromTrace--;
			TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = new TraceThreadStateInfo_Local();
			return threadInfo;
		}

		void setLastUpdateTime(Date lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}
	}
	
	/**
	 * With getFromTag as shown, this map holds at most the single unknown-tag queue.
	 */
	HashMap<String, QueueForTag> queuePerPort= new HashMap<String,QueueForTag>();
	
	/**
	 * Sums the per-tag counters, so the result can be negative after unmatched dequeues.
	 */
	long getQueueDepth() {
		long depth = 0;
		for (QueueForTag queue : queuePerPort.values()) {
			depth += queue.getDepthFromTrace();
		}
		return depth;
	}

	long belowZeroCount = 0;
	
	/**
	 * Tags are collected first and removed afterwards, because removing from a HashMap while
	 * iterating its values would throw ConcurrentModificationException.
	 */
	void cleanupQueuePerPort(SmTraceLine msg) {
		Date currentTime = msg.getTimestamp();
		ArrayList<String> removeTags = new ArrayList<String>();
		for (QueueForTag queue : queuePerPort.values()) {
			if (queue.isEmptyAndExpired(currentTime)) {
				removeTags.add(queue.getTag());
			}
		}
		for (String tag : removeTags) {
			queuePerPort.remove(tag);
		}
	}

	QueueForTag getQueueForTag(String tag) {
		QueueForTag queue = queuePerPort.get(tag);
		return queue;
	}

	QueueForTag getOrCreateQueueForTag(String tag) {
		QueueForTag queue = queuePerPort.get(tag);
		if (queue == null) {
			queue = new QueueForTag(tag);
			queuePerPort.put(tag, queue);
		}
		return queue;
	}

	/**
	 * -1 means no queue line has set this count yet; isVeryFirstMessage checks that value.
	 */
	long numDequeueToIgnoreAtStart = -1;
	boolean isVeryFirstMessage() {
		if (numDequeueToIgnoreAtStart == -1) {
			return true;
		}
		return false;
	}
	void setNumDequeueToIgnoreAtStart(long numDequeueToIgnoreAtStart) {
		this.numDequeueToIgnoreAtStart = numDequeueToIgnoreAtStart;
	}
	
	/**
	 * Sets the skip count from the first queue line's count. Example: the first line is an enqueue
	 * with count 4, so 3 earlier entries are pending and 3 dequeues will be skipped. If the first
	 * line is a dequeue with count 3, the count becomes 3 and this same dequeue uses one of them.
	 * An unparsable count on a first dequeue leaves -1, so the next queue line sets it again.
	 */
	void checkQueueDepth(SmTraceLine msg) {
		long depth = getQueueDepthFromMsg(msg);
		setDepthFromLastMessage(depth);
		if (isVeryFirstMessage()) {
			// Initialise the number of queue entries to ignore as we havent seen the start
			// so we need to set the depth correctly on the very first message
			long ignoreDepth = depth;
			if (isEnqueue(msg)) {
				ignoreDepth--;
			}
			
			numDequeueToIgnoreAtStart = ignoreDepth;
		}
	}

	TimeTraceItem_Abstract.TraceThreadStateInfo enqueueMessage(SmTraceLine msg) {
		// The depth check must come first so the skip count exists before any dequeue is matched
		// against the queue.
		checkQueueDepth(msg);

		String tag = getFromTag(msg);
		QueueForTag queue = getOrCreateQueueForTag(tag);
		queue.setLastUpdateTime(msg.getTimestamp());

		TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = queue.add();
		return threadInfo;
	}
	
	/**
	 * While the skip count is positive, each dequeue lowers it and returns null, so its lines are
	 * not counted. After that, the oldest queued state is popped, or a fresh one is created when
	 * the queue is empty, and it is bound to this thread.
	 */
	TimeTraceItem_Abstract.TraceThreadStateInfo dequeueMessageAndAttachToThread(SmTraceLine msg) {
		checkQueueDepth(msg);
		
		if (numDequeueToIgnoreAtStart > 0) {
			// we need to ignore some queue items, as we don't have a previous
			// queue state to work with
			numDequeueToIgnoreAtStart--;
			return null;
		}

		String tag = getFromTag(msg);
		QueueForTag queue = getOrCreateQueueForTag(tag);
		queue.setLastUpdateTime(msg.getTimestamp());

		TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = queue.popOrCreate();
		if (threadInfo == null) {
			threadInfo = queue.create();
		}
		attachThreadToQueuedMessage(msg, threadInfo);
		return threadInfo;
	}

	/**
	 * Builds the expected depth from the reported count, then appends a new base-class state to
	 * queueList.
	 */
	TimeTraceItem_Abstract.TraceThreadStateInfo XenqueueMessage(SmTraceLine msg) {
		long newDepth = getQueueDepthFromMsg(msg);
		long currentDepth = queueList.size();
		long calcCurrentDepth= newDepth - 1;
		long depthDiff = Math.abs(newDepth - calcCurrentDepth);
		if (depthDiff > 5) {
			adjustQueueDepthTo(calcCurrentDepth, msg);
		}
		TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = new TimeTraceItem_Abstract.TraceThreadStateInfo();
		queueList.add(threadInfo);
		return threadInfo;
	}
	
	/**
	 * When queueList is empty it is padded with placeholders up to the count plus one before the
	 * front entry is taken. A placeholder means the matching enqueue was never seen, so null is
	 * returned and the thread stays unbound.
	 */
	TimeTraceItem_Abstract.TraceThreadStateInfo XdequeueMessageAndAttachToThread(SmTraceLine msg) {
		long newDepth = getQueueDepthFromMsg(msg);
		long currentDepth = queueList.size();
		long calcCurrentDepth= newDepth + 1;
		long depthDiff = Math.abs(newDepth - calcCurrentDepth);
		if (currentDepth == 0 || depthDiff > 5) {
			adjustQueueDepthTo(calcCurrentDepth, msg);
		}
		TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = getQueuedThreadStateInfo();
		if (threadInfo == dummyThreadInfo) {
			// cant attach to thread as we havent seen the queue add
			return null;
		}
		attachThreadToQueuedMessage(msg, threadInfo);
		return threadInfo;
	}

	/**
	 * One shared placeholder used for queue entries whose enqueue was not seen; it is recognised
	 * by identity comparison.
	 */
	TimeTraceItem_Abstract.TraceThreadStateInfo dummyThreadInfo = new TimeTraceItem_Abstract.TraceThreadStateInfo();
	/**
	 * Makes queueList the given length. Example: size 2 and newDepth 5 appends 3 placeholders.
	 * Size 2 and newDepth 0 removes 2 from the front, and each real state removed is reported as
	 * dropped.
	 */
	void adjustQueueDepthTo(long newDepth, SmTraceLine msg) {
		long currentDepth = queueList.size();
		long diff = newDepth - currentDepth;
		if (diff < 0) {
			// need to remove entries from the front of the queue
			// i.e. drop them and therefore are not part of transactions
			diff = Math.abs(diff);
			System.out.println(" Queue Depth need adjusting - need to drop " + diff + " entries");
			while (diff-- > 0) {
				TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = getQueuedThreadStateInfo();
				if (threadInfo != dummyThreadInfo) {
					threadInfo.reportDroppedProcess(msg);
				}
			}
		}
		else if (diff > 0) {
			// need to add some fake entries
			System.out.println(" Queue Depth need adjusting - need to add " + diff + " entries");
			while (diff-- > 0) {
				queueList.add(dummyThreadInfo);
			}
			
		}
	}
	
	void attachThreadToQueuedMessage(SmTraceLine msg, TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo) {
		String pidId = msg.getPid();
		String threadId = msg.getTid();
		String threadKey = ThreadInfo.buildThreadKey(pidId, threadId);
		// Storing the key on the state lets a local state's close remove the same key later; put
		// replaces any state already stored under that key.
		threadInfo.setThreadId(threadKey); // now pick up from thread
		threadLookup.put(threadKey, threadInfo);
		
	}

	
	/**
	 * Example: "... Current count is 7" gives 7. A null message is treated as empty text. When
	 * findInLine finds no match, match throws IllegalStateException, which is logged and -1 is
	 * returned.
	 */
	long getQueueDepthFromMsg(SmTraceLine msg) {
		String data = msg.getMessage();

		if (data == null) {
			// Queuing from IP something with Port No SOMETHING. Current count is 1
			data = "";
		}
		try {
			Scanner s = new Scanner(data);
			s.findInLine("Current count is (\\d+)");
			MatchResult result = s.match();
			if (result.groupCount() != 1) {				
				System.out.println("Unable to parse Queue Depth from : " + data);
				return -1;
			}
			long newDepth = Long.parseLong(result.group(1));
			s.close();
			return newDepth;
		} catch (IllegalStateException e) {
			logger.severe("Unable to parse Queue Depth from : " + data);
		}
		catch (NoSuchElementException e) {
			logger.severe("Unable to parse Queue Depth from : " + msg);
		}
		return -1;
	}
	/**
	 * Visits only states bound to threads; queued but undequeued states are left untouched.
	 */
	@Override
	public void limitMemoryUsage() {
		for (TimeTraceItem_Abstract.TraceThreadStateInfo info : threadLookup.values()) {
			SmTransactionInfo trans = info.getLastTransaction();
			trans.limitMemoryUsage();
		}
	}
	
	/**
	 * Adds one step to the base close: removing the state's thread key from threadLookup, so a
	 * finished or aborted state stops receiving lines.
	 */
	class TraceThreadStateInfo_Local extends TimeTraceItem_Abstract.TraceThreadStateInfo {
		TraceThreadStateInfo_Local() {
			super();
		}
		TraceThreadStateInfo_Local(String threadId) {
			super(threadId);
		}	
		@Override
		void close() {
			super.close();
			threadLookup.remove(this.getThreadId());
		}
		
		
	}
	/**
	 * Per-thread transaction state with its own fields. Its close and report methods use the
	 * enclosing item's threadLookup and calculators.
	 */
	class XTraceThreadStateInfo {
		String threadId = null;
		public String getThreadId() {
			return threadId;
		}
		public void setThreadId(String threadId) {
			this.threadId = threadId;
		}

		SmTransactionInfo lastTransaction = null;
		/**
		 * Creates the transaction lazily. Under thread-state timing it turns off transaction
		 * saving. The null checks in isTransactionComplete and isWithinTransaction avoid creating
		 * one just to answer a query.
		 */
		SmTransactionInfo getLastTransaction() {
			if (lastTransaction == null) {
				lastTransaction = new SmTransactionInfo();
				lastTransaction.setParentItem(getParentItem());			
				if (extractTimingType == TimeTraceItem_Abstract.ExtractTimingType.TIMING_ThreadState) {
					lastTransaction.setSaveTrans(false);
				}
			}
			return lastTransaction;
		}

		/**
		 * Deletes the old transaction log and drops the transaction, so the next
		 * getLastTransaction starts a fresh one, then unbinds the thread key.
		 */
		void close () {
			if (lastTransaction != null) {
				lastTransaction.deleteOldTransLog();
				lastTransaction = null;
			}
			threadLookup.remove(this.getThreadId());
		}
		XTraceThreadStateInfo() {
		}
		XTraceThreadStateInfo(String threadId) {
			this.threadId = threadId;
		}	
		/**
		 * A state with no transaction counts as complete.
		 */
		public boolean isTransactionComplete() {
			if (lastTransaction == null) {
				return true;
			}
			if (isWithinTransaction()) {
				return false;	
			}
			return true;
		}

		public boolean isWithinTransaction() {
			if (lastTransaction == null) {
				return false;
			}
			return getLastTransaction().isWithinTransaction();
		}

		void limitMemoryUsage() {
			getLastTransaction().limitMemoryUsage();
		}
		
		
		SmTraceLine lastLine = null;
		
		@SuppressWarnings("deprecation")
		public void addLine(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();

			CountCalculator calc = getTraceCalculator();
			calc.checkTimeTick(timestamp);
			
			calc = getStartTraceCounter();
			calc.checkTimeTick(timestamp);
			
			calc = getEndTraceCounter();
			calc.checkTimeTick(timestamp);

			if (extractTimingType == TimeTraceItem_Abstract.ExtractTimingType.TIMING_ThreadState) {
				addThreadStateLine(msg);
			}
			else {
				addNormalLine(msg);
			}
			lastLine = msg;
		}

		/**
		 * An open transaction whose last history time is further back than maxTimeGapAllowed is
		 * reported as not completed.
		 */
		public void checkTimeTick(long timestamp) {
			if (isWithinTransaction()) {
				if (checkIfTimeGapTooLong(timestamp)) {
					// report this as a transaction timeout later...
					reportNotCompletedProcess();
				}
			}
		}

		public void closeTrace() {
			if (isWithinTransaction()) {
				// report this as a transaction timeout later...
				reportNotCompletedProcess();
			}
		}

		long getGraceTime() {
			// grace time is the time from the trace file to indicate a long transaction
			TraceReportData traceData = getSmTraceMain().getTraceData();
			long graceTime = traceData.getGraceTime();
			return graceTime;
		}

		boolean checkIfTimeGapTooLong(SmTraceLine msg) {
			long stepTime = msg.getTimestamp().getTime();
			return checkIfTimeGapTooLong(stepTime);	
		}

		/**
		 * Example: maxTimeGapAllowed 30000 ms, last history time 1000, step 40000 gives a gap of
		 * 39000, so the method returns true.
		 */
		boolean checkIfTimeGapTooLong(long stepTime) {
			long timegap = stepTime - getLastTransaction().getHistoryLastTransTime();
			if (timegap > maxTimeGapAllowed) {
				// got a gap bigger than allowed, dont assume this
				// transaction has completed for some reason
				// May have been this was terminated for some reason and restarted
				return true;
			}
			return false;
		}
		
		/**
		 * Inside a transaction, a gap that is too long aborts it and the line is not added.
		 * Otherwise the line ends the transaction, starts a new one, or is added. Outside a
		 * transaction only an enter match starts one, and a line matching both enter and leave is
		 * a one-line transaction.
		 */
		public void addNormalLine(SmTraceLine msg) {
			if (isWithinTransaction()) {

				if (checkIfTimeGapTooLong(msg)) {
					//for internal stats, report this as a transaction timeout
					reportAbortedProcess(msg);
				}
				else {
					checkTimingSplitOnSrcLine(msg);

					if (endTransactionOnNextLogEntry || findLeaveProcessRequest(msg)) {
						// Must run before endTrans, because it only moves the source-state
						// counters while the transaction is still open.
						endCheckThreadSrcLineStateChange(msg);
						
						checkFindTransStatus(msg);
						getLastTransaction().endTrans(msg);

						reportLeaveProcess(msg);
						
						checkTimingSplitOnAttribute(msg);
					}
					else if (termTransactionOnNewStartPattern && findEnterProcessRequest(msg)) {
						// The open transaction is counted as aborted before the same line starts
						// the new one.
						reportAbortedProcess(msg);

						getLastTransaction().startTrans(msg);

						reportEnterProcess(msg);

						startCheckThreadSrcLineStateChange(msg);
						
						checkFindTransStatus(msg);						
					}
					else {
						checkThreadSrcLineStateChange(msg);
						
						checkFindTransStatus(msg);
						
						getLastTransaction().addLine(msg);
					}
				}
			}
			else {
				if (findEnterProcessRequest(msg)) {
					getLastTransaction().startTrans(msg);

					reportEnterProcess(msg);

					startCheckThreadSrcLineStateChange(msg);
					checkFindTransStatus(msg);
					if (findLeaveProcessRequest(msg)) {
						// check for single line transactions
						endCheckThreadSrcLineStateChange(msg);
						
						checkFindTransStatus(msg);
						getLastTransaction().endTrans(msg);

						reportLeaveProcess(msg);
						
						checkTimingSplitOnAttribute(msg);
					}
				}
				else if (findLeaveProcessRequest(msg)) {
					// Lines outside a transaction are only counted, whether or not they match the
					// leave pattern.
					numLinesOutsideTranstion++;
				}
				else {
					numLinesOutsideTranstion++;
				}
			}
			numLinesProcessed++;
		}
		
		/**
		 * In SQL mode the key is the query text before its first "where", found
		 * case-insensitively. Example: "SELECT a FROM t WHERE id=1" gives "SELECT a FROM t ".
		 * Return-value mode uses the return value as the key. Other modes, or a null key, record
		 * nothing.
		 */
		void checkTimingSplitOnAttribute(SmTraceLine msg) {
			String lookupKey = null;
			if (extractTimingType == ExtractTimingType.TIMING_SQL) {
				String sqlQuery = msg.getQuery();
				if (sqlQuery != null) {
					int brkPoint = sqlQuery.toLowerCase().indexOf("where");
					if (brkPoint != -1) {
						sqlQuery = sqlQuery.substring(0,brkPoint);
					}
					lookupKey = sqlQuery;
				}
			}
			if (extractTimingType == ExtractTimingType.TIMING_ReturnValue) {
				lookupKey = msg.getReturnValue();
			}
			if (lookupKey == null) {
				return;
			}
			long elapsedTime = getLastTransaction().getTransTime();
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lookupKey, msg, elapsedTime);			
		}
		
		/**
		 * Needs source-line timing to be on, step timing mode, and a previous line; it records the
		 * step from lastLine to this line.
		 */
		void checkTimingSplitOnSrcLine(SmTraceLine msg) {
			if (! runSrcLineTime) {
				return;
			}

			if (extractTimingType != ExtractTimingType.TIMING_SrcStep) {
				return;
			}

			if (lastLine == null) {
				return;
			}
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lastLine, msg);
		}

		/**
		 * Every line either starts or extends the transaction; nothing here ends it, so it stays
		 * open until aborted, timed out or closed.
		 */
		public void addThreadStateLine(SmTraceLine msg) {
			
			checkThreadSrcLineStateChange(msg);
			
			SmTransactionInfo lastTrans = getLastTransaction();

			if (!lastTrans.isWithinTransaction()) {
				// start transaction									
				lastTrans.startTrans(msg);
			}
			else {
				// add methods to trace as we trundle through the trace
				getLastTransaction().addLine(msg);				
			}
		}
		
		/**
		 * Both checks always run, fail first and then success, so a line matching both calls both
		 * setters.
		 */
		void checkFindTransStatus(SmTraceLine msg) {
			if (findFailProcessRequest(msg)) {
				getLastTransaction().setTransIsFailed();
			}
			if (findSuccessProcessRequest(msg)) {
				getLastTransaction().setTransIsSuccess();
			}
		}
		
		
		/**
		 * Only runs when lock detection is on and the line has a state tag; it raises the active
		 * and start counts for that tag.
		 */
		void startCheckThreadSrcLineStateChange(SmTraceLine msg) {
			if (! runLockDetect) {
				return;
			}
			// set a thread state marker for any processing within this method
			// so we can tag the lock msg manager calls with the current state 
			
			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getActiveSrcStateCounter(newSrcLine);

			calc.incValue(timestamp);

			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
		}

		/**
		 * Moves one active count from the tag of the transaction's last history line (not the
		 * lastLine field) to this line's tag, and records an end for the old tag and a start for
		 * the new one.
		 */
		void checkThreadSrcLineStateChange(SmTraceLine msg) {
			if (! runLockDetect) {
				return;
			}
			// set a thread state marker for any processing within this method
			// so we can tag the lock msg manager calls with the current state 
			
			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			long timestamp = msg.getTimestamp().getTime();

			if (getLastTransaction().isWithinTransaction()) {
				SmTraceLine lastLine = getLastTransaction().getHistoryLastLine();
				String srcLine = lastLine.getSrcFileStateTag();

				CountCalculator calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);
			}

			CountCalculator calc = getActiveSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);

			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
		}

		
		/**
		 * The current line's tag only decides whether anything happens; the counters changed are
		 * those of the previous history line's tag.
		 */
		void endCheckThreadSrcLineStateChange(SmTraceLine msg) {
			if (! runLockDetect) {
				return;
			}
			// set a thread state marker for any processing within this method
			// so we can tag the lock msg manager calls with the current state 
			
			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			long timestamp = msg.getTimestamp().getTime();
			
			if (getLastTransaction().isWithinTransaction()) {
				SmTraceLine lastLine = getLastTransaction().getHistoryLastLine();
				String srcLine = lastLine.getSrcFileStateTag();
				
				CountCalculator calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);
				
				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);
			}

		}
		
		/**
		 * A simpler routing than addNormalLine, with no gap, abort or status checks; lastLine is
		 * set first here.
		 */
		public void addLine2(SmTraceLine msg) {
			lastLine = msg;
			if (! isWithinTransaction() && findEnterProcessRequest(msg)) {
				// start transaction									
				getLastTransaction().startTrans(msg);
				reportEnterProcess(msg);
			}
			else if (isWithinTransaction() && findLeaveProcessRequest(msg)) {
				// end transaction
				getLastTransaction().endTrans(msg);
				reportLeaveProcess(msg);
			}
			else if (isWithinTransaction()) {
				// add methods to trace as we trundle through the trace
				getLastTransaction().addLine(msg);				
			}
		}

		/**
		 * The trace counter tracks concurrent open transactions; the change log prints its value
		 * after the increment.
		 */
		void reportEnterProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.incValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println(" " + calc.getValue() + " inc :" + msg.getRawDataLine());
			}

			calc = getStartTraceCounter();
			calc.incValue(timestamp);

			incNumActiveThreads();
		}

		/**
		 * Mirrors reportEnterProcess, then records the finished transaction's time.
		 */
		void reportLeaveProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println(" " + calc.getValue() + " dec :" + msg.getRawDataLine());
			}

			calc = getEndTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			recordTransTime();
		}

		/**
		 * Used by timeouts and closeTrace: it ends the transaction without a line and leaves the
		 * trace and end counters unchanged, but still counts it as aborted.
		 */
		void reportNotCompletedProcess () {
			getLastTransaction().endTrans();

			decNumActiveThreads();
			recordNotCompletedTransTime();
			numTransAborted++;
		}

		void recordNotCompletedTransTime() {
			long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addNotCompletedTransTime(transTime);

			saveAbortedTransactionFile();
		}

		/**
		 * Same steps as reportAbortedProcess; only the change-log label differs.
		 */
		void reportDroppedProcess(SmTraceLine msg) {
			endCheckThreadSrcLineStateChange(msg);
			getLastTransaction().endTrans();
			
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println(" " + calc.getValue() + " dec (dropped) :" + msg.getRawDataLine());
			}

			calc = getAbortTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			recordAbortedTransTime();
			
			numTransAborted++;
		}
		void reportAbortedProcess(SmTraceLine msg) {
			endCheckThreadSrcLineStateChange(msg);
			getLastTransaction().endTrans();

			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			if (traceChanges) {
				getTraceChangesLogFile().println(" " + calc.getValue() + " dec (abort) :" + msg.getRawDataLine());
			}

			calc = getAbortTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			recordAbortedTransTime();
			numTransAborted++;
		}

		void recordAbortedTransTime() {
			long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);
			
			saveAbortedTransactionFile();
		}


		/**
		 * A failed time is added both to the aborted figures of the main calculator and to the
		 * failed calculator.
		 */
		void recordFailedTransTime() {
			long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);

			avCalc = getAvFailedTransCalculator();
			avCalc.addTransTime(transTime);
		}

		void saveAbortedTransactionFile() {
			if (extractAbortedTransactions) {
				getLastTransaction().saveAbortedFile(getItemName());			
			}
		}
		
		/**
		 * A filter value of -1 disables that bound, and both bounds are inclusive. Example: min
		 * 100 and max 500 reject 50 and 600 but accept 100. The value is compared in whatever unit
		 * the caller passes.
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

		// record the completed transaction time in microseconds
		void recordTransTime() {
			recordTransTimeMicroSec();
		}

		/**
		 * A time inside the filter range goes to exactly one category: success, then fail, then
		 * plain. Sub-graph calculators also get it when the main calculator asks for them.
		 */
		void recordTransTimeMicroSec() {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTimeMicroSec();
			if (isWithinFilterTimeRange(transTime)) {
				AvTransTimeCalculator avCalc = getAvTransCalculator();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTimeMicroSec(transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						getAvSuccessTransCalculator().addTransTimeMicroSec(transTime);
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTimeMicroSec(transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						getAvFailedTransCalculator().addTransTimeMicroSec(transTime);
					}
				}
				else {
					avCalc.addTransTimeMicroSec(transTime);
				}						
				saveTransactionFile();
			}
		}
		
		void recordTransTimeMilliSec() {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTime();

			if (isWithinFilterTimeRange(transTime)) {
				AvTransTimeCalculator avCalc = getAvTransCalculator();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTime(transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						getAvSuccessTransCalculator().addTransTime(transTime);
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTime(transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						getAvFailedTransCalculator().addTransTime(transTime);
					}
				}
				else {
					avCalc.addTransTime(transTime);
				}						
				saveTransactionFile();
			}
		}
		
		/**
		 * Uses the avCalc field, not a local; when extraction is on, long transactions are also
		 * saved to a file.
		 */
		void saveTransactionFile() {
			if (getLastTransaction().exceedsGraceTime(getGraceTime())) {
				avCalc.incExceedGraceTimeCount();
				if (extractLongTransactions) {
					getLastTransaction().saveExceededGraceTimeFile(getItemName());
				}
			}
		}

		/**
		 * Example: thread key k with 5 transaction lines gives "k:5"; a null threadId prints as
		 * "null".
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
	
	/**
	 * Active threads are checked for timeouts before the superclass handles the tick.
	 */
	@Override
	public void checkTimeTick(long timestamp) {
		// for all threads which are active
		for (TimeTraceItem_Abstract.TraceThreadStateInfo thread : getThreadLookup().values()) {
			thread.checkTimeTick(timestamp);
		}
		super.checkTimeTick(timestamp);
	}

	/**
	 * States are copied into a list first, because aborting may close a local state, which removes
	 * it from threadLookup while the loop runs. Queued states not yet dequeued are aborted as
	 * well.
	 */
	public void abortOpenTransactionsFromLogRestart(SmTraceLine line) {
		ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo> threadList = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for (TimeTraceItem_Abstract.TraceThreadStateInfo thread : threadList) {
			// not the last line of the file, as this would indicate a bad ending trace
			thread.abortTraceFromLogRestart(line);
		}
		
		
		ArrayList<QueueForTag> queueList = new ArrayList<QueueForTag>();
		queueList.addAll(queuePerPort.values());
		for (QueueForTag queue : queueList) {
			threadList = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
			threadList.addAll(queue.getQueue());
			
			for (TimeTraceItem_Abstract.TraceThreadStateInfo thread : threadList) {
				// not the last line of the file, as this would indicate a bad ending trace
				thread.abortTraceFromLogRestart(line);
			}
		}

	}
	
	@Override
	public void detectedLogRestart(SmTraceLine line) {
		abortOpenTransactionsFromLogRestart(line);
	}

	/**
	 * Works on copies for the same reason as abortOpenTransactionsFromLogRestart, and also reaches
	 * states still waiting in the per-tag queues.
	 */
	public void closeOpenTransactions() {
		ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo> threadList = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for (TimeTraceItem_Abstract.TraceThreadStateInfo thread : threadList) {
			thread.closeTrace();
		}

		ArrayList<QueueForTag> queueList = new ArrayList<QueueForTag>();
		queueList.addAll(queuePerPort.values());
		for (QueueForTag queue : queueList) {
			threadList = new ArrayList<TimeTraceItem_Abstract.TraceThreadStateInfo>();
			threadList.addAll(queue.getQueue());
			
			for (TimeTraceItem_Abstract.TraceThreadStateInfo thread : threadList) {
				thread.closeTrace();
			}
		}
	}
	
	@Override
	public void closeTrace() {
		closeOpenTransactions();
		super.closeTrace();
	}
	
	@Override
	public String toString() {
		String value = super.getItemName();
		value += ":" + threadLookup.size();
		value += "[";
		for (String threadkey : threadLookup.keySet()) {
			TimeTraceItem_Abstract.TraceThreadStateInfo threadInfo = getThreadInfoViaThreadKey(threadkey);
			if (! value.endsWith("[")) {
				value += ",";
			}
			value += threadInfo.toString();
		}
		value += "]";
		return value;
	}

}
