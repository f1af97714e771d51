/*
 * Turns matching trace log lines into time-bucketed counter values for one configured report item.
 * read loads the item's match patterns and an ExtractCountType, which decides how a matched line
 * is handled. Each line given to addLine first advances the ticks of every counter that type owns;
 * if the line matches, the type's report method parses it into plain increments, absolute gauge
 * values or per-key nested counters. Counters live in the parent item under names built from the
 * item name, and the reset flag and tick length are copied into them when they are fetched, so
 * read must run before the first line. closeTrace finishes the same set of counters that
 * checkTimeTick advances.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves one configured item name, and that name prefixes every counter and sublist
 * it looks up in its parent.
 */
public class CountTraceItem extends TraceItem_Abstract implements TraceItem {
	private static final Logger logger = Logger.getLogger( CountTraceItem.class.getName());

	/**
	 * Chosen from the ExtractCountType property in read; read never selects COUNTTYPE_NestedItem.
	 */
	public enum ExtractCountType {
		COUNTTYPE_NormalCount,
		COUNTTYPE_NestedItem,
		COUNTTYPE_SQL,
		COUNTTYPE_QueueDepth,
		COUNTTYPE_STATSConnectLine,
		COUNTTYPE_STATSThreadLine,
		COUNTTYPE_ClientSDKConnectCount,
		COUNTTYPE_AgentConManager,
		COUNTTYPE_AgentConManagerSelect
	};

	/**
	 * Only the name is stored here; patterns, flags and the count type all come from read.
	 */
	public CountTraceItem( String itemName) {
		super.itemName = itemName;
	}
	
	/**
	 * Flags filled by read. resetAtInterval is copied into a counter when getCounter first creates
	 * it, so a later change does not reach counters already cached in calc or calcMap.
	 */
	boolean resetAtInterval = true;
	boolean lineCounter = false;
	boolean monitorValue = false;
	ExtractCountType extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
	boolean countUsage = false;
	SmTransactionInfo lastTransaction = null;
	/**
	 * An empty list means no line matches unless lineCounter is set.
	 */
	ArrayList<SmLineMatcher> matchPatterns = new ArrayList<SmLineMatcher>();
	SmTraceLine lastLine = null;
	
	@Override
	String getItemType() {
		return "CountItem";
	}
	
	@Override
	public void read( RuntimeProperties runtimeProperties) {
		super.read( runtimeProperties);
		// The same patterns are also passed to the trace main through addFilters2.
		matchPatterns = SmLineMatcher.readPatternList( runtimeProperties, buildKey( "MatchPattern"));
		super.getSmTraceMain().addFilters2( matchPatterns);
		// ResetAtInterval defaults to true, but every type except NormalCount,
		// AgentConManagerSelect and an unknown value overrides it below, whatever the
		// configuration says.
		resetAtInterval = runtimeProperties.getPropertyAsBoolean( buildKey("ResetAtInterval"), true);
		lineCounter = runtimeProperties.getPropertyAsBoolean( buildKey("LineCounter"), lineCounter);
		monitorValue = runtimeProperties.getPropertyAsBoolean( buildKey( "MonitorValue"), monitorValue);
		countUsage = runtimeProperties.getPropertyAsBoolean( buildKey( "CountUsage"), false);
		String key = buildKey( "ExtractCountType");
		String extractCountTypeVal = runtimeProperties.getProperty( key, "NormalCount");
		// Lowercasing makes the setting case-insensitive. Most types match by prefix, so
		// "SQLReport" selects SQL, but the two agent connection manager types need the exact name;
		// a prefix test on "agentconmanager" would also catch "agentconmanagerselect".
		extractCountTypeVal = extractCountTypeVal.toLowerCase();
		if ( extractCountTypeVal.startsWith( "normal")) {
			extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
		}
		else if ( extractCountTypeVal.startsWith( "sql")) {
			extractCountType = ExtractCountType.COUNTTYPE_SQL;
			// The gauge-style types below write absolute values, so per-interval reset is turned
			// off for them; AgentConManagerSelect counts events with incValue and has reset turned
			// on.
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.startsWith( "queuedepth")) {
			extractCountType = ExtractCountType.COUNTTYPE_QueueDepth;
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.startsWith( "statsconnect")) {
			extractCountType = ExtractCountType.COUNTTYPE_STATSConnectLine;
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.startsWith( "statsthread")) {
			extractCountType = ExtractCountType.COUNTTYPE_STATSThreadLine;
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.startsWith( "clientsdkconnectcount")) {
			extractCountType = ExtractCountType.COUNTTYPE_ClientSDKConnectCount;
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.equals( "agentconmanager")) {
			extractCountType = ExtractCountType.COUNTTYPE_AgentConManager;
			resetAtInterval = false;
		}
		else if ( extractCountTypeVal.equals( "agentconmanagerselect")) {
			extractCountType = ExtractCountType.COUNTTYPE_AgentConManagerSelect;
			resetAtInterval = true;
		}
		else {
			// An unrecognised value keeps the configured ResetAtInterval and falls back to plain
			// line counting.
			logger.warning( new StringBuilder( "Unknown value for ").append( key ).append( "=").append( extractCountTypeVal).append( " defaulting to NormalCounter").toString());
			extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
		}
	}
	
	SmTransactionInfo getLastTransactionInfo() {
		return lastTransaction;
	}
	
	/**
	 * With LineCounter set every line counts. Otherwise the first pattern that finds a match
	 * decides, and the remaining patterns are not tried.
	 */
	public boolean findItemInLine( SmTraceLine line) {
		if ( lineCounter) {
			return true;
		}
		for ( SmLineMatcher lineMatcher : matchPatterns) {
			if ( lineMatcher.find( line)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addLine( SmTraceLine msg) {
		// lastLine is overwritten for every line, matched or not.
		lastLine = msg;
		long timestamp = msg.getTimestamp().getTime();
		// The tick check runs for every line before the match test, so quiet periods still roll
		// the counters forward and a line that opens a new interval is recorded in that new
		// interval.
		checkTimeTick( timestamp);
		if ( findItemInLine( msg)) {
			reportFoundItem( msg);
			// Error usage is tallied only for matched lines, and checkCountUsage itself returns at
			// once unless CountUsage is set.
			checkCountUsage( msg);
		}
	}

	// check for the start of a new time tick
	@Override
	public void checkTimeTick( long timestamp) {
		// Each case advances exactly the counters its type writes. closeTrace walks the same sets,
		// so a counter added to one switch must be added to the other as well.
		switch ( extractCountType) {
		case COUNTTYPE_NormalCount :
		case COUNTTYPE_QueueDepth :
		{
			CountCalculator calc = getCounter();
			calc.checkTimeTick( timestamp);
			break;
		}
		case COUNTTYPE_SQL :
			NestedTraceItem nestedList = getNestedList();
			// Nested types visit every key the item's sublist currently holds and tick all six SQL
			// gauges of each key.
			for ( String key : nestedList.getNestedTraceItemKeys()) {
				getNumConnectionsCounter( key).checkTimeTick( timestamp);
				getNumActiveCounter( key).checkTimeTick( timestamp);
				getNumSessionsCounter( key).checkTimeTick( timestamp);
				getNumAvailableCounter( key).checkTimeTick( timestamp);
				getNumHungCounter( key).checkTimeTick( timestamp);
				getNumStartingCounter( key).checkTimeTick( timestamp);
			}
			break;
			
		case COUNTTYPE_STATSConnectLine :
			// Once stats lines have been seen, a gap longer than the allowed maximum forces the
			// connection gauges to zero at this timestamp. The state's timestamp also moves here,
			// so zeroing happens again only after another full gap.
			if ( lastStatsConnectLineState.isStartedAndTimeGapTooLong( timestamp)) {
				lastStatsConnectLineState.update( timestamp, 0, 0,  0);
				getStatCurrentConnectCounter().setValue( timestamp, 0);
				getStatConnectLimitCounter().setValue( timestamp, 0);
				getStatExceedLimitCounter().setValue( timestamp, 0);
			}
			getStatCurrentConnectCounter().checkTimeTick( timestamp);
			getStatMaxConnectCounter().checkTimeTick( timestamp);
			getStatConnectLimitCounter().checkTimeTick( timestamp);
			getStatExceedLimitCounter().checkTimeTick( timestamp);
			getCounter().checkTimeTick( timestamp);
			break;
			
		case COUNTTYPE_STATSThreadLine :
			// Same rule for thread lines; the stored message total also becomes 0, so the next
			// delta is measured from zero.
			if ( lastStatsTheadLineState.isStartedAndTimeGapTooLong( timestamp)) {
				lastStatsTheadLineState.update( timestamp, 0, 0,  0);
				getStatDeltaMsgsCounter().setValue( timestamp, 0);
				getStatMsgsCounter().setValue( timestamp, 0);
				getStatWaitsCounter().setValue( timestamp, 0);
				getStatMissesCounter().setValue( timestamp);
				getStatPriRatioCounter().setValue( timestamp, 0);;
				getStatCurrentDepthCounter().setValue( timestamp, 0);
				getStatCurrentHighPriDepthCounter().setValue( timestamp, 0);
				getStatCurrentNormPriDepthCounter().setValue( timestamp, 0);
				getStatCurrentThreadsCounter().setValue( timestamp, 0);
				getStatDeltaMsgsCounter().setValue( timestamp, 0);
			}
			getStatMsgsCounter().checkTimeTick( timestamp);
			getStatWaitsCounter().checkTimeTick( timestamp);
			getStatMissesCounter().checkTimeTick( timestamp);
			getStatPriRatioCounter().checkTimeTick( timestamp);
			getStatMaxHighPriDepthCounter().checkTimeTick( timestamp);
			getStatMaxNormPriDepthCounter().checkTimeTick( timestamp);
			getStatMaxDepthCounter().checkTimeTick( timestamp);
			getStatCurrentDepthCounter().checkTimeTick( timestamp);
			getStatCurrentHighPriDepthCounter().checkTimeTick( timestamp);
			getStatCurrentNormPriDepthCounter().checkTimeTick( timestamp);
			getStatCurrentThreadsCounter().checkTimeTick( timestamp);
			getStatMaxThreadsCounter().checkTimeTick( timestamp);
			getStatDeltaMsgsCounter().checkTimeTick( timestamp);
			getStatThroughputPerSecCounter().checkTimeTick( timestamp);
			getStatResponseTimeCounter().checkTimeTick( timestamp);
			getStatQueueWaitTimeCounter().checkTimeTick( timestamp);
			getStatBusyThreadsCounter().checkTimeTick( timestamp);
			getCounter().checkTimeTick( timestamp);
			break;
			
		case COUNTTYPE_ClientSDKConnectCount :
			// The four client SDK counters are plain item counters, not nested by key.
			getClientSDKBusyCounter().checkTimeTick( timestamp);
			getClientSDKFreeCounter().checkTimeTick( timestamp);
			getClientSDKCurrentCounter().checkTimeTick( timestamp);
			getClientSDKMaxCounter().checkTimeTick( timestamp);
			break;
			
		case COUNTTYPE_AgentConManager :
			// Capacity and throughput are kept per server key in the sublist.
			NestedTraceItem nestedList2 = getNestedList();
			for ( String key : nestedList2.getNestedTraceItemKeys()) {
				getAgentConMgrCapacity( key).checkTimeTick( timestamp);
				getAgentConMgrThroughput( key).checkTimeTick( timestamp);
			}
			break;
		
		case COUNTTYPE_AgentConManagerSelect :
			// One selection counter per server key.
			NestedTraceItem nestedList3 = getNestedList();
			for ( String key : nestedList3.getNestedTraceItemKeys()) {
				getAgentConMgrSelectCount( key).checkTimeTick( timestamp);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void detectedLogRestart( SmTraceLine msg) {
	}

	@Override
	public void closeTrace() {
		// Finishes the same counters that checkTimeTick advances for the active type.
		switch ( extractCountType) {
		case COUNTTYPE_NormalCount :
		case COUNTTYPE_QueueDepth :
		{
			CountCalculator calc = getCounter();
			calc.closeTrace();
			break;
		}
		case COUNTTYPE_SQL :
			NestedTraceItem nestedList = getNestedList();
			for ( String key : nestedList.getNestedTraceItemKeys()) {
				getNumConnectionsCounter( key).closeTrace();
				getNumActiveCounter( key).closeTrace();
				getNumSessionsCounter( key).closeTrace();
				getNumAvailableCounter( key).closeTrace();
				getNumHungCounter( key).closeTrace();
				getNumStartingCounter( key).closeTrace();
			}
			break;
			
		case COUNTTYPE_STATSConnectLine :
			getStatCurrentConnectCounter().closeTrace();
			getStatMaxConnectCounter().closeTrace();
			getStatConnectLimitCounter().closeTrace();
			getStatExceedLimitCounter().closeTrace();
			getCounter().closeTrace();
			break;
			
		case COUNTTYPE_STATSThreadLine :
			getStatMsgsCounter().closeTrace();
			getStatWaitsCounter().closeTrace();
			getStatMissesCounter().closeTrace();;
			getStatPriRatioCounter().closeTrace();
			getStatMaxHighPriDepthCounter().closeTrace();
			getStatMaxNormPriDepthCounter().closeTrace();
			getStatMaxDepthCounter().closeTrace();
			getStatCurrentDepthCounter().closeTrace();
			getStatCurrentHighPriDepthCounter().closeTrace();
			getStatCurrentNormPriDepthCounter().closeTrace();
			getStatCurrentThreadsCounter().closeTrace();
			getStatMaxThreadsCounter().closeTrace();
			getStatDeltaMsgsCounter().closeTrace();
			getStatThroughputPerSecCounter().closeTrace();
			getStatResponseTimeCounter().closeTrace();
			getStatQueueWaitTimeCounter().closeTrace();
			getStatBusyThreadsCounter().closeTrace();
			getCounter().closeTrace();
			break;
			
		case COUNTTYPE_ClientSDKConnectCount :
			getClientSDKBusyCounter().closeTrace();
			getClientSDKFreeCounter().closeTrace();
			getClientSDKCurrentCounter().closeTrace();
			getClientSDKMaxCounter().closeTrace();
			break;
			
		case COUNTTYPE_AgentConManager :
			NestedTraceItem nestedList2 = getNestedList();
			for ( String key : nestedList2.getNestedTraceItemKeys()) {
				getAgentConMgrCapacity( key).closeTrace();
				getAgentConMgrThroughput( key).closeTrace();
			}
			break;
			
		case COUNTTYPE_AgentConManagerSelect :
			NestedTraceItem nestedList3 = getNestedList();
			for ( String key : nestedList3.getNestedTraceItemKeys()) {
				getAgentConMgrSelectCount( key).closeTrace();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void limitMemoryUsage() {
	}

	void reportFoundItem( SmTraceLine msg) {
		// Routes a matched line to the parser for the type chosen in read; COUNTTYPE_NestedItem
		// reaches an empty method.
		switch ( extractCountType) {
		
		case COUNTTYPE_NormalCount :
			reportNormalCountItem( msg);
			break;
			
		case COUNTTYPE_NestedItem :
			reportNestedItemCountItem( msg);
			break;

		case COUNTTYPE_SQL :
			reportSQLCountItem( msg);
			break;
			
		case COUNTTYPE_QueueDepth :
			reportQueueDepthCountItem( msg);
			break;
			
		case COUNTTYPE_STATSConnectLine :
			reportStatsConnectionLine( msg);
			break;
			
		case COUNTTYPE_STATSThreadLine :
			reportStatsThreadLine( msg);
			break;
		
		case COUNTTYPE_ClientSDKConnectCount :
			reportClientSDKCountItem( msg);
			break;
			
		case COUNTTYPE_AgentConManager :
			reportAgentConManagerCountItem( msg);
			break;
			
		case COUNTTYPE_AgentConManagerSelect :
			reportAgentConManagerSelectCountItem( msg);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Each matched line adds one to the item's "<item>_Count" counter at the line's timestamp.
	 */
	void reportNormalCountItem( SmTraceLine msg) {
		long timestamp = msg.getTimestamp().getTime();
		CountCalculator calc = getCounter();
		calc.incValue( timestamp);
	}
	
	void reportNestedItemCountItem( SmTraceLine msg) {
	}
	
	@SuppressWarnings ("unused")
	void XreportQueueDepthCountItem( SmTraceLine msg) {
		String data = msg.getMessage();
		if ( data == null) {
			data = "";
		}
		try {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getCounter();
			if ( data.startsWith( "Enqueuing")) {
				calc.incValue( timestamp);
			}
			else {
				calc.decValue( timestamp);
			}
		}
		catch ( IllegalStateException e) {
			logger.severe( new StringBuilder( "Unable to parse Queue Depth from : ").append( data).toString());
		}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Queue Depth from : ").append( msg).toString());
        }
	}
	
	/**
	 * Takes the number after "Current count is" as the new queue depth and moves the "_Count"
	 * counter to it in single incValue or decValue steps.
	 */
	void reportQueueDepthCountItem( SmTraceLine msg) {
		String data = msg.getMessage();
		if ( data == null) {
			data = "";
		}
		try {	
			Scanner s = new Scanner (data );
			// If the phrase is absent, findInLine returns null and s.match() below throws
			// IllegalStateException, which the catch logs.
			String result = s.findInLine("Current count is (\\d+)");

			MatchResult match = s.match();
			if ( match.groupCount() != 1) {
				System.out.println( new StringBuilder( "Unable to parse Queue Depth from : ").append( data).toString());
				return;
			}

			long newDepth = Long.parseLong( match.group(1));
			s.close();
			CountCalculator calc = getCounter();
			long timestamp = msg.getTimestamp().getTime();
			
			long currentDepth = calc.getValue();
			// Example: counter at 3 and a reported depth of 7 give diff 4 and four incValue calls;
			// a reported 1 gives diff -2 and two decValue calls; an equal value changes nothing.
			long diff = newDepth - currentDepth;
			
			if ( diff < 0) {
				for ( diff = Math.abs( diff); diff > 0; diff--) {
					calc.decValue( timestamp);
				}
			}
			else if ( diff > 0) {
				for ( ; diff > 0; diff--) {
					calc.incValue( timestamp);
				}
			}
		}
		catch ( IllegalStateException e) {
			logger.severe( new StringBuilder( "Unable to parse Queue Depth from : ").append( data).toString());
		}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Queue Depth from : ").append( msg).toString());
        }
	}
	
	void reportSQLCountItem( SmTraceLine msg) {
		// The data source key comes from the message and the six figures from the line's separate
		// data part.
		String key = msg.getMessage();
		String data = msg.getData();
		if ( data == null) {
			data = "";
		}
		
		try {	
			// The key is whatever remains after the fixed lead-in text is removed, including any
			// surrounding spaces.
			key = key.replace( "Report connections status for data source", "");

			Scanner s = new Scanner (data);
			// Example: "10 connections, 4 active with 6 sessions, 5 available, 0 hung, 1
			// starting." sets NumConnections 10, NumActive 4, NumSessions 6, NumAvailable 5,
			// NumHung 0 and NumStarting 1 under that key.
			String  result = s.findInLine("(\\d+) connections, (\\d+) active with (\\d+) sessions, (\\d+) available, (\\d+) hung, (\\d+) starting.");
			// A data part without this text makes s.match() throw IllegalStateException, so the
			// line is logged and no counter changes.
			MatchResult match = s.match();
			if ( match.groupCount() != 6) {
				System.out.println( new StringBuilder( "Unable to parse SQL Connection Report Line : ").append( data).toString());
				return;
			}

			long numConnections = Long.parseLong( match.group(1));
			long numActive = Long.parseLong( match.group(2));
			long numSessions = Long.parseLong( match.group(3));
			long numAvailable = Long.parseLong( match.group(4));
			long numHung = Long.parseLong( match.group(5));
			long numStarting = Long.parseLong( match.group(6));


			long timestamp = msg.getTimestamp().getTime();
			getNumConnectionsCounter( key).setValue( timestamp, numConnections);
			getNumActiveCounter( key).setValue( timestamp, numActive);
			getNumSessionsCounter( key).setValue( timestamp, numSessions);
			getNumAvailableCounter( key).setValue( timestamp, numAvailable);
			getNumHungCounter( key).setValue( timestamp, numHung);
			getNumStartingCounter( key).setValue( timestamp, numStarting);
    		
			s.close();
		}
		catch ( IllegalStateException e) {
			logger.severe( new StringBuilder( "Unable to parse SQL Performance line : ").append( data).toString());
		}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse SQL Performance Line : ").append( msg).toString());
        }

	}
	
	/**
	 * Per-data-source SQL gauges, each one a nested counter under the given key.
	 */
	public CountCalculator getNumConnectionsCounter( String key) {
		return getNestedCounter( key, "NumConnections");
	}
	public CountCalculator getNumActiveCounter( String key) {
		return getNestedCounter( key, "NumActive");
	}
	public CountCalculator getNumSessionsCounter( String key) {
		return getNestedCounter( key, "NumSessions");
	}
	public CountCalculator getNumAvailableCounter( String key) {
		return getNestedCounter( key, "NumAvailable");
	}
	public CountCalculator getNumHungCounter( String key) {
		return getNestedCounter( key, "NumHung");
	}
	public CountCalculator getNumStartingCounter( String key) {
		return getNestedCounter( key, "NumStarting");
	}
	
	/**
	 * The sublist holding per-key entries is named "<item>_SubList" in the parent item.
	 */
	public NestedTraceItem getNestedList() {
		String nestedName = new StringBuilder( String.valueOf( getItemName())).append( "_SubList").toString();
		NestedTraceItem nestedList = getParentItem().getNestedTraceItem( nestedName);
		return nestedList;
	}
	
	/**
	 * Walks from the parent to "<item>_SubList", then to the entry for key, and asks that entry
	 * for "<item>_<calcName>". Example: item "DB", key "ds1" and "NumHung" give counter
	 * "DB_NumHung" in entry "ds1". Nothing is cached here, unlike getCounter, so the reset flag
	 * and tick length are reapplied on every call.
	 */
	public CountCalculator getNestedCounter( String key, String calcName) {
		String nestedName = new StringBuilder( String.valueOf( getItemName())).append( "_SubList").toString();
		NestedTraceItem nested = getParentItem().getNestedTraceItem( nestedName);
		nested = nested.getNestedTraceItem( key);
		
		String name = new StringBuilder( String.valueOf( getItemName())).append( "_").append( calcName).toString();
		CountCalculator calc = nested.getCounter( name);
		calc.setResetCounterAtEachInterval( resetAtInterval);
		calc.setTickLength( getTimeTickLength());
		return calc;
	}

	/**
	 * Captures server name, total capacity and current throughput; the two numbers are later
	 * parsed as doubles.
	 */
	Pattern reportAgentPattern = Pattern.compile( "Server (\\S+): Current total capacity: *(\\S+), current throughput: *(\\S+)");
	public CountCalculator getAgentConMgrCapacity( String key) {
		return getNestedCounter( key, "Capacity");
	}
	
	public CountCalculator getAgentConMgrThroughput( String key) {
		return getNestedCounter( key, "Throughput");
	}
	
	void reportAgentConManagerCountItem( SmTraceLine msg) {
		String message =  msg.getMessage();
		String state = msg.getState();
		String clusterId = msg.getClusterId();
		
		if ( state == null) {
			state = "";
		}
		if ( clusterId == null) {
			clusterId = "";
		}
		
		try {

			// find searches anywhere in the message. Example: "Server s1: Current total capacity:
			// 12.5, current throughput: 3" gives key "s1", capacity 12.5 and throughput 3.0,
			// because the greedy capture backs off the comma to let ", current" match.
			Matcher matcher = reportAgentPattern.matcher( message);
			if ( ! matcher.find()) {
				System.out.println( new StringBuilder( "Unable to parse Agent Con Manager Report Line : ").append( message).toString());
				return;
			}

			String key = matcher.group( 1);
			double totalCapacity = Double.parseDouble( matcher.group( 2));
			
			double currentThroughput = Double.parseDouble( matcher.group( 3));


			long timestamp = msg.getTimestamp().getTime();
			// setFloatValue is used so fractional capacity and throughput values are kept.
			getAgentConMgrCapacity( key).setFloatValue( timestamp, totalCapacity);
			getAgentConMgrThroughput( key).setFloatValue( timestamp, currentThroughput);
    		
		}
    	catch ( IllegalStateException e) {
    		logger.severe( new StringBuilder( "Unable to parse Agent Con Manager Select Report Line  : ").append( message).toString());
    	}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Agent Con Manager Select Report Line  : ").append( msg).toString());
    	}

	}

	/**
	 * Only the selected server name is captured; the capacity and throughput text is matched
	 * loosely and ignored.
	 */
	Pattern reportAgentSelectPattern = Pattern.compile( "Selected server (\\S+): Current total capacity: .*, current throughput: .*");
	public CountCalculator getAgentConMgrSelectCount( String key) {
		return getNestedCounter( key, "Count");
	}

	
	void reportAgentConManagerSelectCountItem( SmTraceLine msg) {
		String message =  msg.getMessage();
		String state = msg.getState();
		String clusterId = msg.getClusterId();
		
		if ( state == null) {
			state = "";
		}
		if ( clusterId == null) {
			clusterId = "";
		}
		
		try {

			Matcher matcher = reportAgentSelectPattern.matcher( message);
			if ( ! matcher.find()) {
				System.out.println( new StringBuilder( "Unable to parse Agent Con Manager Select Report Line : ").append( message).toString());
				return;
			}

			String key = matcher.group( 1);
			long timestamp = msg.getTimestamp().getTime();
			// Each selection line adds one to that server's "Count" counter, and read turns
			// per-interval reset on for this type.
			getAgentConMgrSelectCount( key).incValue( timestamp);
    		
		}
    	catch ( IllegalStateException e) {
    		logger.severe( new StringBuilder( "Unable to parse Agent Con Manager Select Report Line : ").append( message).toString());
        }
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Agent Con Manager Select Report Line  : ").append( msg).toString());
        }
	}
	
	void reportClientConMgrCountItem( SmTraceLine msg) {

		String key = msg.getMessage();
		String data = msg.getMessage();

	}
	
	/**
	 * Reads the four pool figures from the message itself. Example: "Connections: Busy(2),
	 * Free(8), Count(10), Max(20)" sets Busy 2, Free 8, Current 10 and Max 20.
	 */
	void reportClientSDKCountItem( SmTraceLine msg) {
		String key = msg.getMessage();
		String data = msg.getMessage();
		
		if ( data == null) {
			data = "";
		}
		
		try {	
			key = key.replace( "Report connections status for data source", "");

			Scanner s = new Scanner (data);
			String  result = s.findInLine("Connections: Busy\\((\\d+)\\), Free\\((\\d+)\\), Count\\((\\d+)\\), Max\\((\\d+)\\)");
			// A message without the pattern makes s.match() throw IllegalStateException, and the
			// line is only logged.
			MatchResult match = s.match();
			if ( match.groupCount() != 4) {
				System.out.println( new StringBuilder( "Unable to parse SM SDK Connections: Report Line : ").append( data).toString());
				return;
			}

			long numBusy = Long.parseLong( match.group(1));
			long numFree = Long.parseLong( match.group(2));
			long numCurrent = Long.parseLong( match.group(3));
			long numMax = Long.parseLong( match.group(4));


			long timestamp = msg.getTimestamp().getTime();
			getClientSDKBusyCounter().setValue( timestamp, numBusy);
			getClientSDKFreeCounter().setValue( timestamp, numFree);
			getClientSDKCurrentCounter().setValue( timestamp, numCurrent);
			getClientSDKMaxCounter().setValue( timestamp, numMax);
    		
			s.close();
		}
		catch ( IllegalStateException e) {
			logger.severe( new StringBuilder( "Unable to parse SQL Performance line : ").append( data).toString());
		}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse SQL Performance Line : ").append( msg).toString());
        }	}

	/**
	 * Current and Max use the same calculator names as the stats connection getters below, so
	 * within one item both pairs resolve to the same calcMap entries; extractCountType is fixed
	 * once in read.
	 */
	CountCalculator getClientSDKBusyCounter() {
		return getCounter( "Busy");
	}
	CountCalculator getClientSDKFreeCounter() {
		return getCounter( "Free");
	}
	CountCalculator getClientSDKCurrentCounter() {
		return getCounter( "Current");
	}
	CountCalculator getClientSDKMaxCounter() {
		return getCounter( "Max");
	}
	
	/**
	 * The thread-line state class is reused here only for timestamp and gap tracking; the message
	 * totals it stores for connection lines are always 0.
	 */
	LastStatsThreadLineState lastStatsConnectLineState = new LastStatsThreadLineState();
	void reportStatsConnectionLine( SmTraceLine msg) {
		
		String msgValue = msg.getMessage();
		// A publishing-start line arms ignoreNextZeroStats, and the next line exactly equal to the
		// all-zero text, leading space included, is skipped once. The flag stays armed until such
		// a line arrives, and a zero line with the flag off is recorded normally.
		if ( msgValue.equals( " Server Publishing Initiated")) {
			ignoreNextZeroStats = true;
			return;
		}
		else if ( ignoreNextZeroStats && msgValue.equals( " Connections: Current=0 Max=0 Limit=0 Exceeded limit=0")) {
			ignoreNextZeroStats = false;
			return;
		}
		
 		try {	
			Scanner s = new Scanner ( msgValue);
			// Example: "Connections: Current=5 Max=9 Limit=100 Exceeded limit=0" sets "_Count" and
			// Current to 5, Max 9, Limit 100 and ExceededLimit 0.
			String  result = s.findInLine("Connections: Current= *(\\d+) Max= *(\\d+) Limit= *(\\d+) Exceeded limit= *(\\d+)");

			MatchResult match = s.match();
			if ( match.groupCount() != 4) {
				System.out.println( new StringBuilder( "Unable to parse Stats Connnection Line : ").append( msgValue).toString());
				return;
			}

			long current = Long.parseLong( match.group(1));
			long max = Long.parseLong( match.group(2));
			long limit = Long.parseLong( match.group(3));
			long exceededLimit = Long.parseLong( match.group(4));


			long timestamp = msg.getTimestamp().getTime();
			getCounter().setValue( timestamp, current);
			getStatCurrentConnectCounter().setValue( timestamp, current);
			getStatMaxConnectCounter().setValue( timestamp, max);
			getStatConnectLimitCounter().setValue( timestamp, limit);
			getStatExceedLimitCounter().setValue( timestamp, exceededLimit);
			// Records this line's time, which starts gap tracking so checkTimeTick can zero these
			// gauges once lines stop arriving.
			lastStatsConnectLineState.update( msg, 0, 0,  0);
    		
			s.close();
		}
		catch ( IllegalStateException e) {
			logger.severe( new StringBuilder( "Unable to parse Stats Connnection Line : ").append( msgValue).toString());
		}
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Stats Connnection Line : ").append( msgValue).toString());
        }	}

	/**
	 * Detected from the first thread stats line and then kept for the whole run, so every later
	 * line is parsed with that one format.
	 */
	SmPsLogVersion smPsLogVersion = null;
	enum SmPsLogVersion {
		Version_SM6SP4,
		Version_SM6SP5,
		Version_SM12SP3,
		Version_SM12_52SP1,
		Version_SM12_52SP1Cr5
	};
	
	Pattern threadFmtR6Sp4 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max Depth= *(\\d+) Current(?: Threads)?= *(\\d+) +Max Threads= *(\\d+)");
	Pattern threadFmtR6Sp5 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Priority ?Ratio= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) +Current High Depth=  *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+)");
	Pattern threadFmtR12Sp3 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+)");
	Pattern threadFmtR12_52SP1 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");
	Pattern threadFmtR12_52SP2 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");
	Pattern threadFmtR12_52SP1Cr5 = Pattern.compile( "Thread pool: Msgs= *(\\d+) Throughput=(\\d+.\\d+)/sec Response Time=(\\d+.\\d+)ms Wait Time In Queue=(\\d+.\\d+)ms Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");
	/**
	 * Gap limit in milliseconds, 30 minutes, compared with differences of line timestamps; it is
	 * also the floor for the limit learned in LastStatsThreadLineState.
	 */
	long maxTimeGapAllowed = 1800000;
	LastStatsThreadLineState lastStatsTheadLineState = new LastStatsThreadLineState();
	/**
	 * Cache of item counters keyed by the short calc name, filled by getCounter(String).
	 */
	HashMap<String,CountCalculator> calcMap = new HashMap<String,CountCalculator>();
	/**
	 * Set by a publishing-start line in reportStatsConnectionLine and cleared when the following
	 * all-zero line is skipped.
	 */
	boolean ignoreNextZeroStats = false;
	void reportStatsThreadLine( SmTraceLine msg) {
		
		String msgValue = msg.getMessage();
				
		try {	
			// The two newest formats are both tried, but they differ right after "Msgs="
			// (Throughput versus Waits), so at most one matches. Each older format is tried only
			// while nothing has matched yet, and a line matching none falls back to SM6SP5 with a
			// printed warning.
			if ( smPsLogVersion == null) {
				Matcher match = threadFmtR12_52SP1Cr5.matcher( msgValue);
				if ( match.find()) {
					smPsLogVersion = SmPsLogVersion.Version_SM12_52SP1Cr5;
				}
				
				match = threadFmtR12_52SP1.matcher( msgValue);
				if ( match.find()) {
					smPsLogVersion = SmPsLogVersion.Version_SM12_52SP1;
				}
				
				if ( smPsLogVersion == null) {
					match = threadFmtR12Sp3.matcher( msgValue);
					if ( match.find()) {
						smPsLogVersion = SmPsLogVersion.Version_SM12SP3;
					}
				}
				
				if ( smPsLogVersion == null) {
					match = threadFmtR6Sp5.matcher( msgValue);
					if ( match.find()) {
						smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
					}
				}
				
				if ( smPsLogVersion == null) {
					match = threadFmtR6Sp4.matcher( msgValue);
					if ( match.find()) {
						smPsLogVersion = SmPsLogVersion.Version_SM6SP4;
					}
				}
				
				if ( smPsLogVersion == null) {
					System.out.println( "Warning : Unable to match exact version string - assing SM 6 Sp5 thread fmt");
					smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
				}
				System.out.println( new StringBuilder( "Found : Thread Stats line version : ").append( smPsLogVersion).toString());
			}
			
			// Values a format lacks stay 0 and are still written, so an SM6SP4 line records zero
			// for the priority, current-depth, busy-thread, throughput and timing counters.
			long timestamp = msg.getTimestamp().getTime();
			long numMsgs = 0;
			double throughputPerSec = 0.0;
			long responseTime = 0;
			long queueWaitTime = 0;
			long numWaits = 0;
			long numMisses = 0;
			long priRatio = 0;
			long maxHighPriDepth = 0;
			long maxNormPriDepth = 0;
			long currentDepth = 0;
			long maxDepth = 0;
			long currentHighPriDepth = 0;
			long currentNormPriDepth = 0;
			long currentThreads = 0;
			long maxThreads = 0;
			long busyThreads = 0;
			
			switch ( smPsLogVersion) {
			case Version_SM6SP4 : {
					// If the line does not fit the detected format, s.match() throws
					// IllegalStateException and the line is only logged.
					Scanner s = new Scanner( msgValue);
					String  result = s.findInLine( threadFmtR6Sp4);
					MatchResult match = s.match();
					if ( match.groupCount() != 6) {
						System.out.println( new StringBuilder( "Unable to parse Stats Thread Line : ").append( msgValue).toString());
						return;
					}
		
					numMsgs = Long.parseLong( match.group(1));
					numWaits = Long.parseLong( match.group(2));
					numMisses = Long.parseLong( match.group(3));
					maxDepth = Long.parseLong( match.group(4));
					currentThreads = Long.parseLong( match.group(5));
					maxThreads = Long.parseLong( match.group(6));
					s.close();
				}
				break;
			case Version_SM6SP5: {
					Scanner s = new Scanner( msgValue);
					String  result = s.findInLine( threadFmtR6Sp5);
					MatchResult match = s.match();
					if ( match.groupCount() != 12) {
						System.out.println( new StringBuilder( "Unable to parse Stats Thread Line : ").append( msgValue).toString());
						return;
					}
					
					numMsgs = Long.parseLong( match.group(1));
					numWaits = Long.parseLong( match.group(2));
					numMisses = Long.parseLong( match.group(3));
					priRatio = Long.parseLong( match.group(4));
					maxHighPriDepth = Long.parseLong( match.group(5));
					maxNormPriDepth = Long.parseLong( match.group(6));
					currentDepth = Long.parseLong( match.group(7));
					maxDepth = Long.parseLong( match.group(8));
					currentHighPriDepth = Long.parseLong( match.group(9));
					currentNormPriDepth = Long.parseLong( match.group(10));
					currentThreads = Long.parseLong( match.group(11));
					maxThreads = Long.parseLong( match.group(12));
					s.close();
				}			
				break;
			case Version_SM12SP3: {
					Scanner s = new Scanner( msgValue);
					String  result = s.findInLine( threadFmtR12Sp3);
					MatchResult match = s.match();
					if ( match.groupCount() != 11) {
						System.out.println( new StringBuilder( "Unable to parse Stats Thread Line : ").append( msgValue).toString());
						return;
					}
					
					numMsgs = Long.parseLong( match.group(1));
					numWaits = Long.parseLong( match.group(2));
					numMisses = Long.parseLong( match.group(3));
					maxHighPriDepth = Long.parseLong( match.group(4));
					maxNormPriDepth = Long.parseLong( match.group(5));
					currentDepth = Long.parseLong( match.group(6));
					maxDepth = Long.parseLong( match.group(7));
					currentHighPriDepth = Long.parseLong( match.group(8));
					currentNormPriDepth = Long.parseLong( match.group(9));
					currentThreads = Long.parseLong( match.group(10));
					maxThreads = Long.parseLong( match.group(11));
					s.close();
				}
				break;
			case Version_SM12_52SP1: {
					Scanner s = new Scanner( msgValue);
					String  result = s.findInLine( threadFmtR12_52SP1);
					MatchResult match = s.match();
					if ( match.groupCount() != 12) {
						System.out.println( new StringBuilder( "Unable to parse Stats Thread Line : ").append( msgValue).toString());
						s.close();
						return;
					}
					numMsgs = Long.parseLong( match.group(1));
					numWaits = Long.parseLong( match.group(2));
					numMisses = Long.parseLong( match.group(3));
					maxHighPriDepth = Long.parseLong( match.group(4));
					maxNormPriDepth = Long.parseLong( match.group(5));
					currentDepth = Long.parseLong( match.group(6));
					maxDepth = Long.parseLong( match.group(7));
					currentHighPriDepth = Long.parseLong( match.group(8));
					currentNormPriDepth = Long.parseLong( match.group(9));
					currentThreads = Long.parseLong( match.group(10));
					maxThreads = Long.parseLong( match.group(11));
					busyThreads = Long.parseLong( match.group(12));
					s.close();
				}
				break;
			case Version_SM12_52SP1Cr5: {
				Scanner s = new Scanner( msgValue);
				String  result = s.findInLine( threadFmtR12_52SP1Cr5);
				MatchResult match = s.match();
				if ( match.groupCount() != 13) {
					System.out.println( new StringBuilder( "Unable to parse Stats Thread Line : ").append( msgValue).toString());
					s.close();
					return;
				}
				
				numMsgs = Long.parseLong( match.group(1));
				throughputPerSec = Double.parseDouble( match.group(2));
				// Both times come with a fraction in ms and are stored as rounded thousandths of a
				// ms: "12.345ms" becomes 12345.
				responseTime = Math.round( Double.parseDouble( match.group(3)) * 1000.0);
				queueWaitTime = Math.round( Double.parseDouble( match.group(4)) * 1000.0);
				maxHighPriDepth = Long.parseLong( match.group(5));
				maxNormPriDepth = Long.parseLong( match.group(6));
				currentDepth = Long.parseLong( match.group(7));
				maxDepth = Long.parseLong( match.group(8));
				currentHighPriDepth = Long.parseLong( match.group(9));
				currentNormPriDepth = Long.parseLong( match.group(10));
				currentThreads = Long.parseLong( match.group(11));
				maxThreads = Long.parseLong( match.group(12));
				busyThreads = Long.parseLong( match.group(13));
				s.close();
			}
			break;
			}	
			
			getCounter().setValue( timestamp, numMsgs);
			getStatMsgsCounter().setValue( timestamp, numMsgs);
			getStatWaitsCounter().setValue( timestamp, numWaits);
			getStatMissesCounter().setValue( timestamp, numMisses);
			// Throughput is rounded to a whole number before storing, so 45.6/sec becomes 46.
			getStatThroughputPerSecCounter().setValue( timestamp, Math.round( throughputPerSec));
			getStatResponseTimeCounter().setValue( timestamp, responseTime);
			getStatQueueWaitTimeCounter().setValue( timestamp, queueWaitTime);
			getStatPriRatioCounter().setValue( timestamp, priRatio);
			getStatMaxHighPriDepthCounter().setValue( timestamp, maxHighPriDepth);
			getStatMaxNormPriDepthCounter().setValue(  timestamp, maxNormPriDepth);
			getStatMaxDepthCounter().setValue( timestamp, maxDepth);
			getStatCurrentDepthCounter().setValue( timestamp, currentDepth);
			getStatCurrentHighPriDepthCounter().setValue( timestamp, currentHighPriDepth);
			getStatCurrentNormPriDepthCounter().setValue( timestamp, currentNormPriDepth);
			getStatCurrentThreadsCounter().setValue( timestamp, currentThreads);
			getStatMaxThreadsCounter().setValue( timestamp, maxThreads);
			getStatBusyThreadsCounter().setValue( timestamp, busyThreads);
			
			// A zero total, the first stats line or a gap over the limit gives 0. Otherwise the
			// rise since the last line is scaled to one tick: 600 more messages over a 60000 ms
			// gap with a 30000 ms tick gives 600*30000/60000 = 300. A negative result, as when the
			// total falls, is replaced by the raw total.
			long deltaMsgs = 0;
			if ( numMsgs != 0) {
				if ( ! lastStatsTheadLineState.checkIfTimeGapTooLong( msg)) {
					deltaMsgs = lastStatsTheadLineState.getDeltaPerTick( numMsgs, msg);
					if ( deltaMsgs < 0) {
						deltaMsgs = numMsgs;
					}
				}
			}
			// The state is updated only after the delta is taken, because the delta compares
			// against the previous line's total and time.
			lastStatsTheadLineState.update( msg, numMsgs, numWaits, numMisses);
			getStatDeltaMsgsCounter().setValue( timestamp, deltaMsgs);
		}
    	catch ( IllegalStateException e) {
    		logger.severe( new StringBuilder( "Unable to parse Stats Connnection Line : ").append( msgValue).toString());
        }
    	catch ( NoSuchElementException e) {
    		logger.severe( new StringBuilder( "Unable to parse Stats Connnection Line : ").append( msgValue).toString());
        }	}

	/**
	 * Holds the last stats line's time and totals. lastCheckTimestamp -1 means no line yet, which
	 * makes getTimeGap return -1 and every gap count as too long.
	 */
	class LastStatsThreadLineState {
		SmTraceLine lastStatsMsg = null;
		long lastCheckTimestamp = -1;
		long numMsgs = 0, numWaits = 0, numMisses = 0;
		
		int numTraceLineSeen = 0;
		
		long getDeltaMsgs( long numMsgs) {
			return  ( numMsgs - this.numMsgs);
		}
		
		long getDeltaWaits( long numWaits) {
			return  ( numWaits - this.numWaits);
		}
		
		long getDeltaMisses( long numMisses) {
			return  ( numMisses - this.numMisses);
		}
		
		/**
		 * Integer arithmetic multiplies before dividing to keep precision, and a zero gap (two
		 * lines with the same timestamp) returns 0 instead of dividing by zero.
		 */
		long getDeltaPerTick( long numMsgs, SmTraceLine newStatsLine) {
			long delta = getDeltaMsgs( numMsgs);
			long newTime = newStatsLine.getTimestamp().getTime();
			long timeGap = getTimeGap( newTime);
			if ( timeGap == 0) {
				return 0;
			}
			long adjustDelta = delta * getTimeTickLength() / timeGap;
			return adjustDelta;
		}
		
		/**
		 * Used by checkTimeTick when zeroing; unlike the line overload it neither feeds
		 * updateMaxTimeGap nor replaces lastStatsMsg.
		 */
		void update( long checkTimestamp, long numMsgs, long numWaits, long numMisses) {
			this.lastCheckTimestamp = checkTimestamp;
			this.numMsgs = numMsgs;
			this.numWaits = numWaits;
			this.numMisses = numMisses;
		}

		void update( SmTraceLine newStatsLine, long numMsgs, long numWaits, long numMisses) {
			updateMaxTimeGap( newStatsLine);
			this.lastCheckTimestamp = newStatsLine.getTimestamp().getTime();
			this.lastStatsMsg = newStatsLine;
			this.numMsgs = numMsgs;
			this.numWaits = numWaits;
			this.numMisses = numMisses;
		}
		
		int countLines = 0;
		long startTime = 0;
		long dynamicMaxTimeGap = -1;
		/**
		 * Learns the limit once from the spacing of stats lines. The first update is skipped, the
		 * second stores startTime, the third and fourth are skipped, and the fifth sets the limit
		 * to the time since the second, three intervals, never below maxTimeGapAllowed. Lines
		 * every 20 minutes give 60 minutes; lines every minute give 3 minutes, raised to 30.
		 */
		void updateMaxTimeGap( SmTraceLine newStatsLine) {
			if ( dynamicMaxTimeGap != -1) {
				return;
			}	
			countLines++;
			if ( countLines == 1) {
				return;
			}
			else if ( countLines == 2) {
				startTime = newStatsLine.getTimestamp().getTime();
				return;
			}
			else if ( countLines < 5) {
				return;
			}
			
			dynamicMaxTimeGap = newStatsLine.getTimestamp().getTime() - startTime;
			if ( dynamicMaxTimeGap < maxTimeGapAllowed) {
				dynamicMaxTimeGap = maxTimeGapAllowed;
			}
		}

		/**
		 * Until five lines have been seen the fixed maxTimeGapAllowed applies.
		 */
		long getMaxTimeGapAllowed() {
			if ( dynamicMaxTimeGap != -1) {
				return dynamicMaxTimeGap;
			}
			else {
				return maxTimeGapAllowed;
			}
		}
		
		// check if started and if the time gap since the last stats line is too long
		boolean isStartedAndTimeGapTooLong( SmTraceLine msg) {
			if ( ! isStarted()) {
				return false;
			}
			
			return checkIfTimeGapTooLong( msg);
		}
		
		boolean isStartedAndTimeGapTooLong( long timestamp) {
			if ( ! isStarted()) {
				return false;
			}
			
			return checkIfTimeGapTooLong( timestamp);
		}

		boolean isStarted() {
			if ( lastCheckTimestamp == -1) {
				return false;
			}
			return true;
		}
		
		boolean checkIfTimeGapTooLong( SmTraceLine msg) {
			long stepTime = msg.getTimestamp().getTime();
			return checkIfTimeGapTooLong( stepTime);
		}

		
		/**
		 * The comparison is strict, so a gap exactly equal to the limit is still in range.
		 */
		boolean checkIfTimeGapTooLong( long stepTime) {
			long timeGap = getTimeGap( stepTime);
			if ( timeGap == -1) {
				return true;
			}
			
			if ( timeGap > getMaxTimeGapAllowed()) {
				return true;
			}
			
			return false;
		}

		/**
		 * A line with an earlier timestamp than the last one gives a negative gap, which never
		 * counts as too long.
		 */
		long getTimeGap( long newTime) {
			if ( lastCheckTimestamp == -1) {
				return -1;
			}
			long timeGap = newTime - lastCheckTimestamp;
			return timeGap;
		}
	}
	
	/**
	 * Connection stats gauges; getCounter turns each short name into "<item>_<name>" in the
	 * parent.
	 */
	CountCalculator getStatCurrentConnectCounter() {
		return getCounter( "Current");
	}
	CountCalculator getStatMaxConnectCounter() {
		return getCounter( "Max");
	}
	CountCalculator getStatConnectLimitCounter() {
		return getCounter( "Limit");
	}
	CountCalculator getStatExceedLimitCounter() {
		return getCounter( "ExceededLimit");
	}

	CountCalculator getStatMsgsCounter() {
		return getCounter( "Msgs");
	}
	CountCalculator getStatWaitsCounter() {
		return getCounter( "Waits");
	}
	CountCalculator getStatMissesCounter() {
		return getCounter( "Misses");
	}
	CountCalculator getStatDeltaMsgsCounter() {
		return getCounter( "DeltaMsgs");
	}
	
	CountCalculator getStatThroughputPerSecCounter() {
		return getCounter( "ThroughputPerSec");
	}
	
	CountCalculator getStatResponseTimeCounter() {
		return getCounter( "ResponseTime");
	}
	
	CountCalculator getStatQueueWaitTimeCounter() {
		return getCounter( "QueueWaitTime");
	}
	
	CountCalculator getStatMaxHighPriDepthCounter() {
		return getCounter( "MaxHighPriDepth");
	}
	CountCalculator getStatMaxNormPriDepthCounter() {
		return getCounter( "MaxNormPriDepth");
	}
	CountCalculator getStatPriRatioCounter() {
		return getCounter( "PriRatio");
	}
	CountCalculator getStatCurrentDepthCounter() {
		return getCounter( "CurrentDepth");
	}
	CountCalculator getStatMaxDepthCounter() {
		return getCounter( "MaxDepth");
	}
	CountCalculator getStatCurrentHighPriDepthCounter() {
		return getCounter( "CurrentHighPriDepth");
	}
	CountCalculator getStatCurrentNormPriDepthCounter() {
		return getCounter( "CurrentNormPriDepth");
	}
	CountCalculator getStatCurrentThreadsCounter() {
		return getCounter( "CurrentThreads");
	}
	CountCalculator getStatMaxThreadsCounter() {
		return getCounter( "MaxThreads");
	}
	
	CountCalculator getStatBusyThreadsCounter() {
		return getCounter( "BusyThreads");
	}

	
	/**
	 * Cached by short name in calcMap. The calculator comes from the parent under
	 * "<item>_<calcName>", so item "PS" with "Msgs" gives "PS_Msgs", and the reset flag and tick
	 * length are set only on this first fetch.
	 */
	public CountCalculator getCounter( String calcName) {
		CountCalculator calc = calcMap.get( calcName);
		if ( calc == null) {
			String name = new StringBuilder( String.valueOf( getItemName())).append( "_").append( calcName).toString();
			calc = getParentItem().getCounter( name);
			calc.setResetCounterAtEachInterval( resetAtInterval);
			calc.setTickLength( getTimeTickLength());
			calcMap.put( calcName, calc);
		}
		return calc;
	}
	
	CountCalculator calc = null;
	/**
	 * The item's main "<item>_Count" counter, fetched and configured once and then kept in calc;
	 * the normal, queue-depth and both stats types write to it.
	 */
	public CountCalculator getCounter() {
		if ( calc == null) {
			String name = new StringBuilder( String.valueOf( getItemName())).append( "_Count").toString();
			calc = getParentItem().getCounter( name);
			calc.setResetCounterAtEachInterval( resetAtInterval);
			calc.setTickLength( getTimeTickLength());
		}
		return calc;
	}

	void checkCountUsage( SmTraceLine msg) {
		if ( ! countUsage) {		
			return;
		}
		parseErrorLine( msg);
	}
	
	/**
	 * Picks a key per line by log source. A policy server log uses the whole message; a trace log
	 * uses the text after "LogMessage:ERROR:", first trying a following space and then a bracketed
	 * tag, so "LogMessage:ERROR:[x] bad thing" gives "bad thing". Other source types leave key
	 * null. Each line adds a count of 1 under the key.
	 */
	void parseErrorLine( SmTraceLine msg) {
		String key = null;
		String text = msg.getMessage();
    	Scanner s = new Scanner( text);

		switch ( msg.getFmt().getLogSrcType()) {
		case SmPsLog : {
				key = text;
			}
			break;
		case SmTraceLog : {
				String result2 = s.findInLine( "LogMessage:ERROR: (.+)");
				if ( result2 == null) {
					result2 = s.findInLine( "LogMessage:ERROR:\\[.*\\] (.+)");
					if ( result2 == null) {
						System.out.println( new StringBuilder( "Unable to parse LogMessage:ERROR Line : ").append( msg).toString());
						return;
					}
				}
				MatchResult match = s.match();
				if ( match.groupCount() != 1) {
					System.out.println( new StringBuilder( "Unable to parse LogMessage:ERROR Line : ").append( msg).toString());
					return;
				}
				key = match.group( 1);
			}
			break;
		default:
			break;
		}
		
		int counter = 1;
		
		SrcFileLineTimeCalculator calc = getSrcLineCalculator();
		calc.addEntry( key, msg, counter);
	}

	SrcFileLineTimeCalculator srcLineCalc = null;
	/**
	 * Fetched from the parent under the bare item name on first use and reused after that.
	 */
	public SrcFileLineTimeCalculator getSrcLineCalculator() {
		if ( srcLineCalc == null) {
			String name = getItemName();
			srcLineCalc = getParentItem().getSrcFileLineCalculator( name);
		}
		return srcLineCalc;
	}

	void recordTransTimeX() {
		long transTime = lastTransaction.getTransTime();
 	
		TraceReportData traceData = getSmTraceMain().getTraceData();

		AvTransTimeCalculator avCalc = SmPolicyTraceMain.getTraceMain().getTransCalculator( getItemName());
		
		long graceTime = traceData.getGraceTime();
		if ( lastTransaction.exceedsGraceTime( graceTime)) {
			avCalc.incExceedGraceTimeCount();
			File rptFile = traceData.getExceedGraceTimeReportFile();
			lastTransaction.appendTransToFile( rptFile);
		}
		avCalc.addTransTime( transTime);
	}

	@Override
	public String toString() {
		String value = super.getItemName();
		return value;
	}
}
