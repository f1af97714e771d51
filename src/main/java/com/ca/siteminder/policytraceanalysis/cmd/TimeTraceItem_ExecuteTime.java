/*
 * Collects execution-time and transaction-time statistics from parsed trace lines, keeping
 * separate state for each process/thread pair. addLine drops lines when the report is disabled.
 * Otherwise it finds or creates the thread's TraceThreadStateInfo_ExecuteTime in threadLookup,
 * which charges any positive execution time to the shared per-message table executeTimeMap and to
 * the source-line calculator, and then passes the timestamp to the average calculator. The thread
 * state also carries a transaction state machine (start, end, abort, time-out and tag-state
 * counters) that updates counters and calculators reached through the enclosing item, plus tree
 * and self-time variants built on ExecuteTime_Data. checkTimeTick times out stale transactions per
 * thread, and closeTrace closes every thread's open transaction before calling the base
 * closeTrace.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

/*
 * TimeTraceItem Subclass collecting execution times of trace messages
 */

public class TimeTraceItem_ExecuteTime 
	extends TimeTraceItem_Abstract
	implements TimeTraceItem {
    
    // HashMap keeping timing data per trace message
   
    HashMap<String, ExecuteTime_Data> executeTimeMap = new HashMap<String, ExecuteTime_Data> ();

    /**
     * Exact-string lookup in the flat per-message table; returns null when the message has not
     * been timed yet.
     */
    public ExecuteTime_Data getExecuteTimeDataForMessage ( String enterMessage ) {
    	return executeTimeMap.get(enterMessage);
    }

    /**
     * Creates on first use, so each distinct message text maps to one node and repeated messages
     * accumulate into the same node's count and total. These nodes have no parent, unlike the tree
     * nodes made by getOrCreateChildForEnterMessage.
     */
    public ExecuteTime_Data getOrCreateExecuteTimeDataForMessage ( String enterMessage ) {
    	ExecuteTime_Data child = getExecuteTimeDataForMessage(enterMessage);
    	if ( child == null ) {
    		child = new ExecuteTime_Data(enterMessage);
    		executeTimeMap.put(enterMessage, child);
    	}
    	return child;
    }
    
    /**
     * A timing node holding the count and total execute time for one message, plus an optional
     * parent and children that form a tree when filled through XXaddLine.
     */
    class ExecuteTime_Data {

    	ExecuteTime_Data parent = null;
    	String enterMessage;
    	String leaveMessage;
    	long count = 0;
    	long totalExecuteTime = 0;
    	long totalAccumulatedChildTime = 0;
    	
    	/**
    	 * Children keyed by enter message, one per distinct text under this node.
    	 */
    	HashMap<String, ExecuteTime_Data>childExecuteTimeMap = new HashMap<String, ExecuteTime_Data>();

    	public ExecuteTime_Data getParent ( ) {
    		return parent;
    	}
    	public String getEnterMessage ( ) {
    		return enterMessage;
    	}
    	public String getLeaveMessage ( ) {
    		return leaveMessage;
    	}
    	public long getCount ()
    	{
    		return count;
    	}
    	
    	public long getTotalExecuteTime ()
    	{
    		return totalExecuteTime;
    	}
    	
    	public long getAccumulatedChildTime ()
    	{
    		return totalAccumulatedChildTime;
    	}
    	
    	public HashMap<String, ExecuteTime_Data>getChildExecuteTimeMap () {
    		return childExecuteTimeMap;
    	}
    	
    	public ExecuteTime_Data (String enterMessage) {
    		this.enterMessage = enterMessage;
    	}

    	public ExecuteTime_Data (String enterMessage, ExecuteTime_Data parent) {
    		this.parent = parent;
    		this.enterMessage = enterMessage;
    	}
    	
    	public ExecuteTime_Data getChildForEnterMessage ( String enterMessage ) {
    		return getChildExecuteTimeMap().get(enterMessage);
    	}
    	
    	/**
    	 * Children get this node as parent, so getParent and getRootState can walk back up.
    	 */
    	public ExecuteTime_Data getOrCreateChildForEnterMessage ( String enterMessage ) {
    		ExecuteTime_Data child = getChildForEnterMessage(enterMessage);
    		if ( child == null ) {
    			child = new ExecuteTime_Data(enterMessage, this);
    			childExecuteTimeMap.put(enterMessage,child);
    		}
    		return child;
    	}
    	
    	/**
    	 * Follows parent links until it reaches a node with none; for flat-map nodes, which have
    	 * no parent, it returns the node itself.
    	 */
    	public ExecuteTime_Data getRootState() {
    		ExecuteTime_Data currentState = this;
    		while (currentState.getParent() != null) {
    			currentState = currentState.getParent();
    		}
    		return currentState;
    	}
    	
    	public void addEnterMessage(String leaveMessage) {
    	}
    	
    	/**
    	 * Each call counts one completed execution; for example, calls with 40 and 60 give count 2
    	 * and total 100, so the average is total divided by count. The message argument is not
    	 * stored.
    	 */
    	public void addLeaveMessage(String leaveMessage, long executionTime) {
    		count = count + 1;
    		totalExecuteTime = totalExecuteTime + executionTime;
    	}
    }
    
    /**
     * Shared by all thread states as the starting value of their currentState; it is never placed
     * in executeTimeMap.
     */
    ExecuteTime_Data rootExecuteTime_Data = new ExecuteTime_Data ("Root");

    ExecuteTime_Data getRootExecuteTimeData () {
    	return rootExecuteTime_Data;
    }
    
    // ==========================================================================
	//          Base class logging definitions
	// ==========================================================================
	static Logger logger = Logger.getLogger(TimeTraceItem.class.getName());

	// ==========================================================================
    //          Constructor
    // ==========================================================================
	public TimeTraceItem_ExecuteTime (String itemName)
	{
		super(itemName);
	}

	// ==========================================================================
    //          Initialization Methods
    // ==========================================================================
	@Override
	public void read( RuntimeProperties runtimeProperties) {
        
		super.read(runtimeProperties);
		
    	return;
	}
	
	// ==========================================================================
    //                    Thread Management Methods
    // ==========================================================================

	@Override
	public void addLine(SmTraceLine msg)
    {
		// Disabled reports drop lines before any thread state is created.
		if ( ! isReportEnabled() ) {
    		return;
    	}

		// Each process/thread pair gets its own state object, created on its first line, so
		// interleaved lines from different threads do not mix their state.
		TraceThreadStateInfo_ExecuteTime threadInfo = getThreadInfoViaThreadId(msg.getPid(), msg.getTid());
		threadInfo.addLine(msg);
		
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		Date time = msg.getTimestamp();
		// Every enabled line's timestamp reaches the average calculator's start/end check, whether
		// or not the line carried an execution time.
		avCalc.checkStartEndTimes(time.getTime());
    	
    	return;
    }
    
	
    @Override
    protected long getAccumOpenTransTime(long currentTime) 
    {
        long accumTime = 0;
        // Sums the time of the current transaction of every known thread as of currentTime.
        for (TraceThreadStateInfo_ExecuteTime threadInfo: threadLookup.values()) {
            // getLastTransaction creates a transaction when none exists, so this null check never
            // skips a thread and the loop can create empty transactions.
            SmTransactionInfo transInfo = threadInfo.getLastTransaction();
            if ( transInfo != null ) {
                long transTime = transInfo.getAccumTransTime(currentTime);
                accumTime = accumTime + transTime;
            }
        }
        return accumTime;
	}
	
	/**
	 * Keyed by the string from ThreadInfo.buildThreadKey, with one entry per process/thread pair;
	 * this class never removes entries.
	 */
	HashMap<String, TraceThreadStateInfo_ExecuteTime> threadLookup = new HashMap<String, TraceThreadStateInfo_ExecuteTime>();
	
	HashMap<String, TraceThreadStateInfo_ExecuteTime> getThreadLookup () {
		return threadLookup;
	}

	TraceThreadStateInfo_ExecuteTime getThreadInfoViaThreadId ( String pidId, String threadId) {

		String threadkey = ThreadInfo.buildThreadKey (pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}
	
	TraceThreadStateInfo_ExecuteTime getThreadInfoViaThreadKey (String threadkey) {
		
		TraceThreadStateInfo_ExecuteTime threadInfo = threadLookup.get(threadkey);
		
		// Creates and registers the state on demand, so the result is never null.
		if ( threadInfo == null ) {
			threadInfo = new TraceThreadStateInfo_ExecuteTime (threadkey);
			threadLookup.put(threadkey, threadInfo);
		}
		return threadInfo;
	}
	
    @Override
    public void limitMemoryUsage() 
    {
        for (TraceThreadStateInfo_ExecuteTime info: threadLookup.values()) {
                // Goes through getLastTransaction, so a thread without a transaction gets one
                // created before it is trimmed.
                info.getLastTransaction().limitMemoryUsage();
        }
    }
	
	/**
	 * Per-thread parsing state: current timing node, child-time stack, open transaction and last
	 * tagged line.
	 */
	class TraceThreadStateInfo_ExecuteTime {
		
		String threadId = null;
		
		SmTransactionInfo lastTransaction = null;
		SmTraceLine lastStateLine = null;
		
		/**
		 * Created on first use and then kept for the thread's whole life; startTrans and endTrans
		 * reopen and close this one object rather than replacing it.
		 */
		SmTransactionInfo getLastTransaction () {
			if ( lastTransaction == null ) {
				lastTransaction = new SmTransactionInfo ();
				lastTransaction.setParentItem(getParentItem());
				
				//
				// For ThreadState timings, don't save the transaction history
				//
				
				if (extractTimingType == ExtractTimingType.TIMING_ThreadState) {
					lastTransaction.setSaveTrans(false);
				}
			}
			return lastTransaction;
		}
		
		TraceThreadStateInfo_ExecuteTime (String threadId) {
			this.threadId = threadId;
		}
		
		public boolean isWithinTransaction () {
			
			// Reads the field directly so that asking about state does not create a transaction.
			if ( lastTransaction == null ) {
				return false;
			} else {
				return getLastTransaction().isWithinTransaction();
			}
		}
		
		void limitMemoryUsage() {
			getLastTransaction().limitMemoryUsage();
		}
		
		/**
		 * Lines starting with either prefix are keyed by the prefix alone, so trailing text that
		 * varies per line does not split them into separate timing entries.
		 */
		String normalPriDequeueMsg = "Dequeuing a Normal Priority message";
		String highPriDequeueMsg = "Dequeuing a High Priority message";
		
		/**
		 * A message that begins with the high-priority prefix and has any text after it yields
		 * just the prefix; any other line keeps its full message as key.
		 */
		String getExecuteTagMessage (SmTraceLine line) {
			
			String message = line.getMessage();
			
			if ( message.startsWith(normalPriDequeueMsg) ) {
				return normalPriDequeueMsg;
			}
			
			if ( message.startsWith(highPriDequeueMsg) ) {
				return highPriDequeueMsg;
			}
			
			return message;
		}
		
		/**
		 * Lines with a positive execution time are charged in full to the flat per-message table
		 * and the source-line calculator; lines with zero or negative time change nothing.
		 */
		public void addLine ( SmTraceLine line ) {
			
			// Starts at the shared root node; a timed line below replaces it with a flat-map node.
			if ( currentState == null ) {
				currentState = getRootExecuteTimeData();
			}
			
			SmTraceMainInterface.IndentChange change = getSmTraceMain().getIndentLevelChange(line);
			String message = getExecuteTagMessage (line);
			long executionTime = line.getExecutionTimeAsMilliSec();
			
            if ( executionTime > 0 ) {
            	// From here currentState tracks the node of the last timed message, not a position
            	// in a tree.
            	currentState = getOrCreateExecuteTimeDataForMessage(message);
            	currentState.addLeaveMessage(message, executionTime);
                
    			String lookupKey = message;
    			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
    			calc.addEntry(lookupKey, line, executionTime);
            }
		
		}
		
		/**
		 * Sum of the execution times reported at the current indent level so far.
		 */
		long timeSpentInChildren = 0;
		
		/**
		 * Holds the enclosing level's running child time while a deeper level is being summed.
		 */
		Stack <Long> stackOfChildTime = new Stack<Long> ();
		
		/**
		 * Records self time: a line's execution time minus the time of the lines nested inside it.
		 * For example, an Increment line pushes 0; a nested Unchanged line taking 30 raises
		 * timeSpentInChildren to 30; the Decrement line taking 100 gets child time 30, pops 0
		 * back, records 70 and leaves the enclosing level at 100.
		 */
		public void AXXaddLine ( SmTraceLine line ) {
			
			String message = getExecuteTagMessage (line);
			
			SmTraceMainInterface.IndentChange change = getSmTraceMain().getIndentLevelChange(line);

			long childTimeForThisLine = timeSpentInChildren;
			
			switch (change) {
			case Increment:
				stackOfChildTime.push(timeSpentInChildren);
				timeSpentInChildren = 0;
				childTimeForThisLine = 0;
				break;
			case Decrement:
				childTimeForThisLine = timeSpentInChildren;
				// Each Decrement needs an earlier Increment on this thread, because pop on an
				// empty Stack throws EmptyStackException.
				timeSpentInChildren = stackOfChildTime.pop();
				break;
			// Reset drops all nesting, so the times of the interrupted levels are discarded.
			case Reset:
				stackOfChildTime.clear();
				timeSpentInChildren = 0;
				childTimeForThisLine = 0;
				break;
			case Unchanged:
				childTimeForThisLine = 0;
				break;
			}
			
			String testField = line.getExecutionTime();
			
			// Lines without an execution-time field still take part in the indent bookkeeping
			// above but add no time.
			if ( Utils.isNullOrZeroLen(testField)) {
				return;
			}
			
			long executionTime = line.getExecutionTimeAsMilliSec();
			
			String lookupKey = message;
			
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			long timeMinusChildTime = executionTime - childTimeForThisLine;
			calc.addEntry(lookupKey, line, timeMinusChildTime);
			
			timeSpentInChildren = timeSpentInChildren + executionTime;
			
			return;
		}

		ExecuteTime_Data currentState = null;

		/**
		 * Builds a call tree. Increment descends into a child node for this message, Decrement
		 * charges the time to the current node and climbs to its parent, and Reset returns to the
		 * root; any other change leaves the position as it is.
		 */
		public void XXaddLine ( SmTraceLine msg ) {
			
			if ( currentState == null ) {
				currentState = getRootExecuteTimeData();
			}
			
			SmTraceMainInterface.IndentChange change = getSmTraceMain().getIndentLevelChange(msg);
			String message = msg.getMessage();
			long executionTime = msg.getExecutionTimeAsMilliSec();
			
			switch (change) {
			case Increment:
				currentState = currentState.getOrCreateChildForEnterMessage(message);
				break;
			case Decrement:
				currentState.addLeaveMessage(message, executionTime);
				// A Decrement at the root leaves currentState null, which the check at the top of
				// the next call turns back into the root.
				currentState = currentState.getParent();
				break;
			case Reset:
				currentState = currentState.getRootState();
				break;
			}
			
		}
		
		SmTraceLine lastLine = null;
		
		/**
		 * Advances the three time-tick counters before dispatching, then remembers the line so
		 * checkTimingSplitOnSrcLine can pair it with the next one.
		 */
		public void XaddLine ( SmTraceLine msg ) {
			
			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc = getTraceCalculator();
			calc.checkTimeTick(timestamp);
			
			calc = getStartTraceCounter();
			calc.checkTimeTick(timestamp);

			calc = getEndTraceCounter();
			calc.checkTimeTick(timestamp);
			
			switch (extractTimingType) {
			
			case TIMING_Ldap :
				addLdapTimingLine (msg);
				break;
			default:
				addNormalLine (msg);
			}
			
			lastLine = msg;
						
		}
		
	    /**
	     * An open transaction whose last recorded time lies further back than maxTimeGapAllowed is
	     * closed as timed out.
	     */
	    public void checkTimeTick(long timestamp)
	    {
	    	if ( isWithinTransaction() ) {
	    		if ( checkIfTimeGapTooLong (timestamp) ) {
	    			reportTimedOutProcess(timestamp);
	    		}
	    	}
	    }
	    
		/**
		 * Any transaction still open when the trace ends is reported as not completed.
		 */
		public void closeTrace ( ) {
			if ( isWithinTransaction() ) {
				reportNotCompletedProcess();
			}
		}
		
		public void abortTraceFromLogRestart (SmTraceLine line) {
			
			System.out.println("to do");
			
		}
		
		long getGraceTime () {
			TraceReportData traceData = getSmTraceMain().getTraceData();
			long graceTime = traceData.getGraceTime();
			return graceTime;
		}

	    /**
	     * Times LDAP operations from a single line that matches the enter pattern and reads
	     * "<operation> took N seconds and M microseconds"; the operation text becomes the grouping
	     * key.
	     */
	    public void addLdapTimingLine ( SmTraceLine line ) {
	    	
	    	if ( ! findEnterProcessRequest(line) ) {
	    		return;
	    	}
	    	
	    	String msg = line.getMessage();
	    	
	    	try {
		    	// Line breaks of every common kind are removed so the single-line findInLine
		    	// search sees the whole text.
		    	msg = msg.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]", "");

		    	Scanner s = new Scanner(msg);
		    	String spattern = "(.+) took (\\d+) seconds and (\\d+) microseconds";
		    	s.findInLine(spattern);
		    	
	    		// When findInLine found nothing, match() throws IllegalStateException, which the
	    		// catch below reports as an unparsable line.
	    		MatchResult result = s.match();
	    		
	    		if ( result.groupCount() != 3 ) {
		    		System.out.println ("Unable to parse LDAP Line : " + msg);
		    		return;
	    		}
	    		
    			String lookupKey = result.group(1);
	    		
	    		long sec = Long.parseLong(result.group(2));
	    		// 86400 seconds, one day; any duration of a day or more is skipped.
	    		long ignoreCutoffTime = 3600 * 24;
	    		
	    		if (sec >= ignoreCutoffTime) {
		    		System.out.println ("Skipping early LDAP Line : " + msg);
		    		return;
	    		}

	    		long microsec = Long.parseLong(result.group(3));
	    		// Milliseconds with the microseconds truncated: 2 seconds and 345678 microseconds
	    		// give 2000 + 345 = 2345.
	    		long transTime = (sec * 1000) + (microsec / 1000);
	    		
		    	if ( isWithinFilterTimeRange(transTime) ) {

					AvTransTimeCalculator avCalc = getAvTransCalculator();
					avCalc.addTransTime(transTime);
					if ( transTime >= getGraceTime () ) {
						avCalc.incExceedGraceTimeCount();
					}
					
			    	long timestamp = line.getTimestamp().getTime();
			    			
			    	CountCalculator ccalc = null;
			    	// The start counter is bumped without a timestamp, while the end counter gets
			    	// the line's timestamp.
			    	ccalc = getStartTraceCounter();
			    	ccalc.incValue();
			    	ccalc = getEndTraceCounter();
			    	ccalc.incValue(timestamp);
		    		
		    		SrcFileLineTimeCalculator calc = getSrcLineCalculator();
		    		calc.addEntry(lookupKey, line, transTime);
		    	}

	    		s.close();
	    		
	    	} catch (NoSuchElementException e) {
		    	System.out.println ("Unable to parse LDAP Line : " + msg);
	    	} catch (IllegalArgumentException e) {
		    	System.out.println ("Unable to parse LDAP Line : " + msg);
	    	}  catch (IllegalStateException e) {
		    	System.out.println ("Unable to parse LDAP Line : " + msg);
	    	}
	    }
	    
	    boolean checkIfTimeGapTooLong(SmTraceLine msg) {
	    	
	    	long stepTime = msg.getTimestamp().getTime();
	    	return checkIfTimeGapTooLong(stepTime);
	    }

	    /**
	     * Strict comparison: a gap exactly equal to maxTimeGapAllowed still counts as continuous.
	     */
	    boolean checkIfTimeGapTooLong(long stepTime) {
	    	
	    	long timegap = stepTime - getLastTransaction().getHistoryLastTransTime();

	    	if ( timegap > maxTimeGapAllowed ) {
	    		return true;
	    	}
	    	return false;
	    }
	    
		/**
		 * Outside a transaction, only an enter line does anything beyond counting. Inside one, a
		 * line either aborts it (gap too long), ends it, restarts it or extends it. Every call
		 * adds one to numLinesProcessed.
		 */
		public void addNormalLine ( SmTraceLine msg ) {
			
			if ( isWithinTransaction() ) {

				// On a too-long gap the transaction is aborted and the current line is not tested
				// for end or start patterns, so this line does not open a new transaction.
				if ( checkIfTimeGapTooLong (msg)) {

					//
					// Aborted - time gap between messages too long
					//
					reportAbortedProcess (msg);
				}  else {
						
					checkTimingSplitOnSrcLine (msg);
					
					// With endTransactionOnNextLogEntry set, the first line after the start that
					// passes the gap check ends the transaction, whatever it says.
					if ( endTransactionOnNextLogEntry 
									||
						 findLeaveProcessRequest(msg)
						) 
					{
						// This must run before endTrans, because it closes the last tagged line's
						// state only while the transaction is open.
						endCheckThreadSrcLineStateChange (msg);
						
						checkFindTransStatus (msg);

						getLastTransaction().endTrans(msg);
						reportLeaveProcess (msg);
						
						// Runs after endTrans so that getTransTime covers the finished
						// transaction.
						checkTimingSplitOnAttribute (msg);
						
					} else if (termTransactionOnNewStartPattern && findEnterProcessRequest(msg)) {
						// With termTransactionOnNewStartPattern set, a second start line while a
						// transaction is open aborts that one and starts a fresh transaction at
						// this line.
						reportAbortedProcess (msg);
						
						getLastTransaction().startTrans(msg);
						reportEnterProcess (msg);

						startCheckThreadSrcLineStateChange(msg);
						checkFindTransStatus (msg);

					} else {
						
						checkThreadSrcLineStateChange (msg);
						checkFindTransStatus (msg);
						
						getLastTransaction().addLine(msg);
					}
				}
			} else if ( findEnterProcessRequest(msg)) {
				getLastTransaction().startTrans(msg);
				reportEnterProcess (msg);
				
				startCheckThreadSrcLineStateChange(msg);
				checkFindTransStatus (msg);
				
			} else if ( findLeaveProcessRequest(msg)) {
				// A leave line with no open transaction is only counted as outside.
				numLinesOutsideTranstion++;
				
			} else {
				// count messages outside of transactions
				numLinesOutsideTranstion++;
			}
			
			numLinesProcessed++;
			return;
		}
		
		/**
		 * Groups the finished transaction's time by SQL query or by return value, depending on
		 * extractTimingType; other types and a null key record nothing.
		 */
		void checkTimingSplitOnAttribute (SmTraceLine msg) 
		{
			
			String lookupKey = null;
			if ( extractTimingType == ExtractTimingType.TIMING_SQL ) {
				String sqlQuery = msg.getQuery();
				if ( sqlQuery != null ) {
					//
					// Group by SQL query and ignore the Where criteria
					//
					int brkPoint = sqlQuery.toLowerCase().indexOf("where");
					// For example, "SELECT a FROM t WHERE id=5" is keyed as "SELECT a FROM t ",
					// keeping the original case of the kept text.
					if ( brkPoint != -1 ) {
						sqlQuery = sqlQuery.substring(0, brkPoint);
					}
					lookupKey = sqlQuery;
				}
			} else if ( extractTimingType == ExtractTimingType.TIMING_ReturnValue ) {
				
				lookupKey = msg.getReturnValue();
				
			}

			if ( lookupKey == null ) {
				return;
			}

			long elapsedTime = getLastTransaction().getTransTime();
			
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lookupKey, msg, elapsedTime);
		}
		
        /**
         * Runs only for TIMING_SrcStep with runSrcLineTime on. The calculator gets the previous
         * and the current line as a pair, and a thread's first line is skipped because there is no
         * previous one.
         */
        void checkTimingSplitOnSrcLine (SmTraceLine msg) 
        {
        	if ( ! runSrcLineTime ) {
        		return;
        	}
        	
        	if ( extractTimingType != ExtractTimingType.TIMING_SrcStep ) {
        		return;
        	}

        	if ( lastLine == null ) {
        		return;
        	}
        	
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lastLine, msg);
        }
		    
		/**
		 * Thread-state mode keeps one transaction open: the first line starts it and later lines
		 * extend it.
		 */
		public void addThreadStateLine ( SmTraceLine msg ) {
			
			checkThreadSrcLineStateChange (msg);
			
			SmTransactionInfo lastTrans = getLastTransaction();
			
			if ( ! lastTrans.isWithinTransaction() ) {
				// startTrans records first line
				lastTrans.startTrans(msg);
				
			} else {
				getLastTransaction().addLine(msg);
			}
			
			
			
		}
		
		/**
		 * Both patterns are tested, so for a line matching both, setTransIsSuccess is called last.
		 */
		void checkFindTransStatus (SmTraceLine msg) {
			
			if ( findFailProcessRequest(msg) ) {
				getLastTransaction().setTransIsFailed ();
			}
			
			if ( findSuccessProcessRequest(msg) ) {
				getLastTransaction().setTransIsSuccess();
			}
		}

		/**
		 * Opens the tag state of a transaction's first line: the active and start counters rise,
		 * and the line becomes lastStateLine for the next change.
		 */
		void startCheckThreadSrcLineStateChange (SmTraceLine msg) {
			
			if ( ! runLockDetect ) {
				return;
			}
			
			String newSrcLine = msg.getSrcFileStateTag();
			if ( newSrcLine == null ) {
				return;
			}

			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc = null;
			
			// Active counters rise here and fall when the state is closed, so they track how many
			// threads currently sit at each tag.
			calc = getActiveSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
			
			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
			lastStateLine = msg;
		}
		
		/**
		 * With runLockDetect off, or a line without a tag, nothing changes and lastStateLine keeps
		 * the older tagged line.
		 */
		void checkThreadSrcLineStateChange (SmTraceLine msg) {
			
			if ( ! runLockDetect ) {
				return;
			}
			
			String newSrcLine = msg.getSrcFileStateTag();
			if ( newSrcLine == null ) {
				return;
			}

			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc;
			
			// Inside a transaction, the last tagged line's state is closed (active count down,
			// end count up) before the new tag is opened.
			if ( getLastTransaction().isWithinTransaction() && lastStateLine != null ) {
			
				String srcLine = lastStateLine.getSrcFileStateTag();
				
				calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);

			} 

			calc = getActiveSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);

			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
			lastStateLine = msg;
		}
		
		/**
		 * Closes the state of lastStateLine's tag, not this line's tag. It acts only when this
		 * line carries a tag itself, and clears lastStateLine so the next transaction starts
		 * fresh.
		 */
		void endCheckThreadSrcLineStateChange (SmTraceLine msg) {
			
			if ( ! runLockDetect ) {
				return;
			}
			
			String newSrcLine = msg.getSrcFileStateTag();
			if ( newSrcLine == null ) {
				return;
			}

			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc;
			
			if ( getLastTransaction().isWithinTransaction() && lastStateLine != null ) {
			
				String srcLine = lastStateLine.getSrcFileStateTag();
				
				calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);
				lastStateLine = null;
			} 

		}
		
		/**
		 * A simpler state machine without gap checks or status tracking; it sets lastLine before
		 * handling the line, where XaddLine sets it after.
		 */
		public void addLine2 ( SmTraceLine msg ) {

			lastLine = msg;
			
			if ( ! isWithinTransaction() && findEnterProcessRequest (msg)) {

				// transaction started
				getLastTransaction().startTrans(msg);
				reportEnterProcess (msg);

			} else if ( isWithinTransaction() && findLeaveProcessRequest (msg)) {
				
				// transaction terminated
				getLastTransaction().endTrans(msg);
				reportLeaveProcess (msg);

			} else if ( isWithinTransaction()) {

				// any line may be used to update last transaction time
				getLastTransaction().addLine(msg);
			}
		}
		
		
		/**
		 * The trace calculator counts open transactions: it rises here and falls on leave, abort
		 * or time-out.
		 */
		void reportEnterProcess(SmTraceLine msg) {

			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc = getTraceCalculator();
			calc.incValue(timestamp);
			
			if ( traceChanges ) {
				// With traceChanges on, each change is logged with the running value and the raw
				// line.
				getTraceChangesLogFile ().println(" " + calc.getValue() + " inc :" + msg.getRawDataLine());
			}
			
			calc = getStartTraceCounter();
			calc.incValue(timestamp);

			incNumActiveThreads ();
		}

		/**
		 * Closing path for a normal end; recordTransTime files the time as success, failure or
		 * plain.
		 */
		void reportLeaveProcess(SmTraceLine msg) {
			
			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			
			if ( traceChanges ) {
				getTraceChangesLogFile ().println(" " + calc.getValue() + " dec :" + msg.getRawDataLine());
			}
			
			calc = getEndTraceCounter();
			calc.incValue(timestamp);
			
			decNumActiveThreads ();
			
			recordTransTime ();
			
		}
		
		/**
		 * A time-out closes without a line, lowers the open count and counts the transaction as
		 * aborted, but touches neither the end counter nor the abort counter; its time goes to the
		 * not-completed figures.
		 */
		void reportTimedOutProcess(long timeStamp) {

			getLastTransaction().endTrans();

			CountCalculator calc = getTraceCalculator();
			calc.decValue(timeStamp);
			
			decNumActiveThreads ();
			recordNotCompletedTransTime();
            
            numTransAborted++;
		}
		
		/**
		 * At trace end the open count is not lowered; only the active-thread count is.
		 */
		void reportNotCompletedProcess() {

			getLastTransaction().endTrans();

			decNumActiveThreads ();
			recordNotCompletedTransTime();
            
            numTransAborted++;
		}
		
		void recordNotCompletedTransTime() {
		    
            long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addNotCompletedTransTime(transTime);
			
			saveNotCompletedTransactionFile();

		}

        /**
         * Writes a file only when extractNotCompletedTransactions is on.
         */
        void saveNotCompletedTransactionFile() 
        {
            
            if ( extractNotCompletedTransactions ) {
        		getLastTransaction().saveNotCompletedFile(getItemName());
            }
        }
		
		/**
		 * Closes the tag state first, while the transaction is still open, because
		 * endCheckThreadSrcLineStateChange only acts inside one.
		 */
		void reportAbortedProcess(SmTraceLine msg) {

			endCheckThreadSrcLineStateChange (msg);

			getLastTransaction().endTrans();

			long timestamp = msg.getTimestamp().getTime();
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			
			if ( traceChanges ) {
				getTraceChangesLogFile ().println(" " + calc.getValue() + " dec (abort) :" + msg.getRawDataLine());
			}
			
			calc = getAbortTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads ();
			recordAbortedTransTime ();
            numTransAborted++;

		}
		
		void recordAbortedTransTime() {
		    
            long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);
			
			saveAbortedTransactionFile();

		}
		
		/**
		 * Charges a failed transaction both to the aborted totals and to the failed calculator.
		 */
		void recordFailedTransTime() {
		    
            long transTime = getLastTransaction().getTransTime();

			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);

			avCalc = getAvFailedTransCalculator();
			avCalc.addTransTime(transTime);

		}

        void saveAbortedTransactionFile() 
        {
            
            if ( extractAbortedTransactions ) {
                    getLastTransaction().saveAbortedFile(getItemName());
            }
        }

        /**
         * A value of -1 disables a bound, and both bounds are inclusive: with min 100 and max 500,
         * both 100 and 500 pass, while 99 and 501 do not.
         */
        boolean isWithinFilterTimeRange(long transTime )
        {
            if ( minTimeFilter != -1 ) {
                    if ( transTime < minTimeFilter ) {
                            return false;
                    }
            }
            if ( maxTimeFilter != -1 ) {
                    if ( transTime > maxTimeFilter ) {
                            return false;
                    }
            }
            return true;                
        }

		void recordTransTime() {
			
			recordTransTimeMicroSec ();
		}
        
		/**
		 * Filters on the microsecond time, then adds it to exactly one of the success, failure or
		 * plain totals, also feeding the sub-graph calculator when that graph is enabled.
		 * saveTransactionFile runs only for times inside the filter.
		 */
		void recordTransTimeMicroSec() 
        {   
		    SmTransactionInfo trans = getLastTransaction();
            long transTime = trans.getTransTimeMicroSec();

            if ( ! isWithinFilterTimeRange(transTime)) {
                    return;
            }
			
			AvTransTimeCalculator avCalc = getAvTransCalculator();
            
            if ( trans.isSuccess() ) {
                    avCalc.addSuccessTransTimeMicroSec(transTime);
                    if ( avCalc.isPrintSuccessSubGraph() ) {
                    	getAvSuccessTransCalculator().addTransTimeMicroSec(transTime);
                    }
            } else if ( trans.isFail() ) {
                    avCalc.addFailedTransTimeMicroSec(transTime);
                    if ( avCalc.isPrintFailedSubGraph() ) {
                    	getAvFailedTransCalculator().addTransTimeMicroSec(transTime);
                    }
            } else {
                    avCalc.addTransTimeMicroSec(transTime);
            }
			
            saveTransactionFile();
        }
        
		/**
		 * Millisecond counterpart of recordTransTimeMicroSec, with the same branching.
		 */
		void recordTransTimeMilliSec() 
        {
            SmTransactionInfo trans = getLastTransaction();
            long transTime = trans.getTransTime();

            if ( ! isWithinFilterTimeRange(transTime)) {
                    return;
            }
			
			AvTransTimeCalculator avCalc = getAvTransCalculator();
            
            if ( trans.isSuccess() ) {
                avCalc.addSuccessTransTime(transTime);
                if ( avCalc.isPrintSuccessSubGraph() ) {
                	getAvSuccessTransCalculator().addTransTime(transTime);
                }
            } else if ( trans.isFail() ) {
                avCalc.addFailedTransTime(transTime);
                if ( avCalc.isPrintFailedSubGraph() ) {
                	getAvFailedTransCalculator().addTransTime(transTime);
                }
            } else {
                avCalc.addTransTime(transTime);
            }
			
            saveTransactionFile();
        }

        /**
         * Counts grace-time overruns and, when extractLongTransactions is set, saves the
         * transaction to a file.
         */
        void saveTransactionFile() 
        {
	            if ( getLastTransaction().exceedsGraceTime(getGraceTime()) ) {
	            	avCalc.incExceedGraceTimeCount();

	        		if ( extractLongTransactions ) {
	        			getLastTransaction().saveExceededGraceTimeFile (getItemName());
	        		}
	            }

	    }
        
        /**
         * Gives the thread key and its transaction's line count, such as "key:12", or ":0" when
         * none exists; it checks the field first so that printing creates nothing.
         */
        @Override
        public String toString () {
        	
        	String value = threadId;
        	
        	if ( lastTransaction != null ) {
        		value = value + ":" + getLastTransaction().getTransLineCount();
        	} else {
        		value = value + ":0";
        	}
        	
        	return value;
        }

	}
	

	// ==========================================================================
	//        Overridable Thread Management Methods
	// ==========================================================================
	
    @Override
    public void checkTimeTick(long timestamp)
    {
    	// Time-out checks run per thread before the base class tick.
    	for (TraceThreadStateInfo_ExecuteTime thread: getThreadLookup().values()) {
    		thread.checkTimeTick(timestamp);
    	}
    	
    	super.checkTimeTick(timestamp);
    }
	
    public void abortOpenTransactionsFromLogRestart(SmTraceLine line)
    {
		for (TraceThreadStateInfo_ExecuteTime thread: getThreadLookup().values()) {
			thread.abortTraceFromLogRestart(line);
		}
    }

	@Override
	public void detectedLogRestart (SmTraceLine line) {
		// Forwards the restart line to every known thread.
		abortOpenTransactionsFromLogRestart(line);
	}
	
	public void closeOpenTransactions () {
		
		// Iterates a copy of the values so that changes to threadLookup made while closing cannot
		// disturb the loop.
		ArrayList <TraceThreadStateInfo_ExecuteTime> threadList = new ArrayList <TraceThreadStateInfo_ExecuteTime>();
		threadList.addAll(getThreadLookup().values());
		
		for (TraceThreadStateInfo_ExecuteTime thread: threadList) {
			thread.closeTrace();
		}
	}
	
	@Override
	public void closeTrace () {
		
		// Threads are closed before super.closeTrace so their not-completed times are recorded
		// first.
		closeOpenTransactions ();
		
		super.closeTrace();
	}
	
	@Override
	public String toString () {
		// Produces a string like "name:2[k1:5,k2:0]", with a comma before every entry except the
		// first.
		String value = super.getItemName();
		
		value = value + ":" + threadLookup.size();
		value = value + "[";
		
		for ( String threadkey : threadLookup.keySet()) {
			TraceThreadStateInfo_ExecuteTime threadInfo = getThreadInfoViaThreadKey (threadkey);
			if ( ! value.endsWith("[")) {
				value = value + ",";
			}
			value = value + threadInfo.toString();
		}
		value = value + "]";

		return value;
	}
	
}
