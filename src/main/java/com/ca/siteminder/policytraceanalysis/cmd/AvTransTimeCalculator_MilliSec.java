package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SmVertCatBarChart;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.TextReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Chapter;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This calculator performs all the logic around working out the average time
 * it generates a graph
 * understands how to load some properties that control how it's display should be configured.
 *
 */
public class AvTransTimeCalculator_MilliSec   extends SmTraceMainChild_Abstract  implements AvTransTimeCalculator {

	/** The start/end times for all transactions of this types */
	long startTime = -1;
	long endTime = -1; 
	
	/** This name by which this TransTimeCalculator is known. */
	String name = null;
	public String getName() {
		return name;
	}

	public AvTransTimeCalculator_MilliSec(  String name ) {
		this.name = name;
	}
	
	/** Called to build a proper key name to fetch a property for this class */
	String buildKey(String attr) {
		String prefix = "TransItem";
		// For a calculator named Login and attr ReportEnabled the key is
		// TransItem_Login_ReportEnabled.
		String key = String.format("%s_%s_%s",prefix,getName(),attr);
		return key;
	}
	
	/** Used to embed some info in the report */
	String longDesc = "";
	
	/** true if we should print the raw trace output for Long Trans method instance */
	boolean reportLongTransactions = false;

	public void setReportLongTransactions(boolean reportLongTransactions) {
		this.reportLongTransactions = reportLongTransactions;
	}

	public boolean isReportLongTransactions() {
		return reportLongTransactions;
	}

	
	/** Report long Transaction Option - Reorder fields */
	boolean reorderFieldsLongTransReport = true ;

	public boolean isReorderFieldsLongTransReport() {
		return reorderFieldsLongTransReport;
	}

	public void setReorderFieldsLongTransReport(boolean reorderFieldsLongTransReport) {
		this.reorderFieldsLongTransReport = reorderFieldsLongTransReport;
	}

	/** Report long Transaction Option - Indent fields */
	boolean indentLongTransReport = false ;
	public boolean isIndentLongTransReport() {
		return indentLongTransReport;
	}

	public void setIndentLongTransReport(boolean indentLongTransFields) {
		this.indentLongTransReport = indentLongTransFields;
	}

	/** Report long Transaction Options*/
	boolean indentOnEnterLeave = true;

	public boolean isIndentOnEnterLeave() {
		return indentOnEnterLeave;
	}

	public void setIndentOnEnterLeave(boolean indentOnEnterLeave) {
		this.indentOnEnterLeave = indentOnEnterLeave;
	}
	
	/** Report long Transaction Options*/
	boolean indentOnStartReturn = true;

	public boolean isIndentOnStartReturn() {
		return indentOnStartReturn;
	}

	public void setIndentOnStartReturn(boolean indentOnStartReturn) {
		this.indentOnStartReturn = indentOnStartReturn;
	}

	/** If true this calculator will take part in the reporting */
	boolean reportEnabled = false;
	public boolean isReportEnabled() {
		return reportEnabled;
	}
	public void setIsReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}
	
	
	/**
	 * Called to read some properties / parameters from the configuration that should
	 * be used to customize how text, reports etc should be generated for this calculator
	 */
	public void read(RuntimeProperties runtimeProperties) {
		longDesc = runtimeProperties.getProperty(buildKey("LongDesc"), "");
		reportLongTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ReportLongTransactions"), false);
		// Unlike the field initialiser (false), a missing property here gives true.
		indentLongTransReport = runtimeProperties.getPropertyAsBoolean(buildKey("IndentLongTransReport"), true);
		reorderFieldsLongTransReport = runtimeProperties.getPropertyAsBoolean(buildKey("ReorderFieldsLongTransReport"), true);
		// These last three default to the current field value, so a missing property leaves them
		// unchanged.
		indentOnEnterLeave = runtimeProperties.getPropertyAsBoolean(buildKey("IndentOnEnterLeave"), indentOnEnterLeave);
		indentOnStartReturn = runtimeProperties.getPropertyAsBoolean(buildKey("IndentOnStartReturn"), indentOnStartReturn);
		reportEnabled = runtimeProperties.getPropertyAsBoolean(buildKey("ReportEnabled"), reportEnabled);
	}
	
	/**
	 * The start and end values for every transaction is block is checked and the
	 * min/max value is stored
	 */
	public void checkStartEndTimes(long time) {
		
		// -1 means no time has been seen yet. The first call sets both bounds so the compares
		// below have a real value. After a single call getDuration is 0.
		if (startTime == -1) {
			startTime = time;
			endTime = time;
		}

		if (time < startTime)
			startTime = time;
		
		if (time > endTime)
			endTime = time;
		
	}

	// true if trace file has milliseconds resolution time stamps
	Boolean hasMilliSecTime = null;
	
	/**  Returns true if the trace file used has millisecond resolution time stamps
	 * or only second resolution */
	public boolean isHasMilliSecTime() {
		// The resolution is asked once from the main trace object and then cached.
		// setHasMilliSecTime overrides it until the next reset.
		if ( hasMilliSecTime == null )
			hasMilliSecTime = getSmTraceMain().isHasMilliSecTime();
		return hasMilliSecTime;
	}

	/** Sets whether the trace lines have ms resolution time */
	public void setHasMilliSecTime(boolean hasMilliSecTime) {
		this.hasMilliSecTime = hasMilliSecTime;
	}

	/** Number of transactions */
	long transCount = 0;
	
	/** Number of transactions that returned a failed status */
	long failedTransCount = 0;

	/** Number of transactions that returned a success status */
	long successTransCount = 0;

	/** Number of transactions that started but terminate unexpectedly */
	long abortedTransCount = 0;

	/** Number of transactions that started but no yet completed */
	long notCompletedTransCount = 0;

	/** Total time taken for all transactions */
	long totalTime = 0;
	
	/** Number of transactions that recorded 0 time taken */
	long numWithZeroTime = 0;
	
	/** Lookup key is time, value is number of transactions */
	HashMap<Long,Long> avLookup = new HashMap<Long,Long>();


	/**
	 * Called to fully reset the calculator.
	 */
	public void reset() {  
		
		// Cleared so the resolution is fetched again from getSmTraceMain on next use. Settings
		// from read() and checkReadParams, and readParams itself, are left as they are.
		hasMilliSecTime = null;
		
		transCount = 0;
		
		failedTransCount = 0;
		successTransCount = 0;
		abortedTransCount = 0;
		notCompletedTransCount = 0;

		totalTime = 0;
		numWithZeroTime = 0;
		
		avLookup = new HashMap<Long,Long>();

		startTime = -1;
		endTime = -1;
		
		exceedGraceTimeCount = 0;
	}
	
	/** 
	 * Clones this instance and returns a new AvTimeCalcultor with identical data.
	 */
	public AvTransTimeCalculator createClone() {
		// Configuration fields such as longDesc, the report flags, the cutoffs and readParams are
		// not copied and keep their initial values.
		AvTransTimeCalculator_MilliSec newInstance = new AvTransTimeCalculator_MilliSec(getName());
		newInstance.hasMilliSecTime = hasMilliSecTime;
		newInstance.transCount = transCount;
		newInstance.failedTransCount = failedTransCount;
		newInstance.successTransCount = successTransCount;
		newInstance.abortedTransCount = abortedTransCount;
		newInstance.notCompletedTransCount = notCompletedTransCount;
		
		newInstance.totalTime = totalTime;
		newInstance.numWithZeroTime = numWithZeroTime;
		// The clone gets its own map filled with these entries, so later add or subtract on one
		// map leaves the other alone; the Long values are immutable.
		newInstance.avLookup.putAll( avLookup);
		newInstance.startTime = startTime;
		newInstance.endTime = endTime;
		newInstance.exceedGraceTimeCount = exceedGraceTimeCount;
		
		// parentItem is shared by reference, not copied.
		newInstance.parentItem = this.parentItem;
		return newInstance;
	}


	/** 
	 *   Performs a subtraction of all values between this AvTimeCalcultor and another
	 */
	public void subtract( AvTransTimeCalculator o )  {
		
		// Only this class is accepted; any other AvTransTimeCalculator throws ClassCastException.
		AvTransTimeCalculator_MilliSec other = (AvTransTimeCalculator_MilliSec)o;
		
		// Counters are subtracted without checks. Subtracting a calculator with larger counts
		// leaves negative values.
		transCount -= other.transCount;
		failedTransCount -= other.failedTransCount;
		successTransCount -= other.successTransCount;
		abortedTransCount-= other.abortedTransCount;
		notCompletedTransCount -= other.notCompletedTransCount;
		totalTime -= other.totalTime;
		numWithZeroTime -= other.numWithZeroTime;
		
		for (Map.Entry<Long,Long> entry : other.avLookup.entrySet() ) {
			Long key = entry.getKey();
			Long value = entry.getValue();
			Long currentValue = avLookup.get(key);
			// A key absent from this map counts as 0, so it is stored with a negative count.
			if (currentValue == null)
				currentValue = 0l;
			Long newValue = currentValue - value;
			// A bucket whose count reaches exactly 0 is removed, so hasSomeData and the key lists
			// act as if it was never recorded. A negative count is kept.
			if (newValue == 0 ) 
				avLookup.remove(key);
			else
				avLookup.put(key, newValue);
				
		}

		exceedGraceTimeCount -= other.exceedGraceTimeCount;
	}

	/** Performs an addition of this AvTimeCalculator with another */
	public void add(  AvTransTimeCalculator o ) {

		AvTransTimeCalculator_MilliSec other = (AvTransTimeCalculator_MilliSec)o;

		transCount += other.transCount;
		failedTransCount += other.failedTransCount;
		successTransCount += other.successTransCount;
		abortedTransCount += other.abortedTransCount;
		notCompletedTransCount += other.notCompletedTransCount;
		totalTime += other.totalTime;
		numWithZeroTime += other.numWithZeroTime;
		
		for (Map.Entry<Long,Long> entry : other.avLookup.entrySet() ) {
			Long key = entry.getKey();
			Long value = entry.getValue();
			Long currentValue = avLookup.get(key);
			if (currentValue == null)
				currentValue = 0l;
			Long newValue = currentValue + value;
			// add never removes keys, so a bucket summing to 0 stays in the map and still counts
			// for hasSomeData.
			avLookup.put(key, newValue);
		}

		exceedGraceTimeCount += other.exceedGraceTimeCount;
	}

	/**
	 * @return duration in millisec from start to end time
	 */
	public long getDuration() {
		return endTime - startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
    public long getTransCount() {
		return transCount;
	}

	public void setTransCount(long transCount) {
		this.transCount = transCount;
	}

	 public long getAbortedTransCount() {
			return abortedTransCount;
		}

		public void setAbortedTransCount(long abortedTransCount) {
			this.abortedTransCount = abortedTransCount;
		}

		public long getFailedTransCount() {
			return failedTransCount;
		}


		public void setFailedTransCount(long failedTransCount) {
			this.failedTransCount = failedTransCount;
		}

		
		public long getSuccessTransCount() {
			return successTransCount;
		}


		public void setSuccessTransCount(long successTransCount) {
			this.successTransCount = successTransCount;
		}

	
		public long getNotCompletedTransCount() {
			return notCompletedTransCount;
		}

		public void setNotCompletedTransCount(long notCompletedTransCount) {
			this.notCompletedTransCount = notCompletedTransCount;
		}
		
		public long getNumWithZeroTime() {
			return numWithZeroTime;
		}


		public void setNumWithZeroTime(long numWithZeroTime) {
			this.numWithZeroTime = numWithZeroTime;
		}
	
	/** Number of occurrences of this transaction where the time taken
	 * exceeded the grace time value */
	int exceedGraceTimeCount = 0;

    /**
     * All the durations below are in milliseconds.
     */
    final static long oneSec = 1000;
	final static long oneMin = 1000 * 60;
	final static long twoMin = 1000 * 60 * 2;
	final static long fiveMin = 1000 * 60 * 5;
	final static long tenMin = 1000 * 60 * 10;
	final static long thirtyMin = 1000 * 60 * 30;
	final static long oneHour = 1000 * 60 * 60;
	final static long twoHour = 1000 * 60 * 60 * 2;
	final static long oneDay = 1000 * 60 * 60 * 24;
	final static long oneWeek = 1000 * 60 * 60 * 24 * 7;

	public int getExceedGraceTimeCount() {
		return exceedGraceTimeCount;
	}


	public void incExceedGraceTimeCount() {
		exceedGraceTimeCount++;
	}


	HashMap<Long,Long> getAvLookup() {
		return avLookup;
	}



	/**
	 * Returns the average time without any adjustment for transactions
	 * that recorded 0 time, using whole number division
	 */
	float getRawAvTime() {
		if ( transCount == 0 ) 
			return 0f;

	    // Long division happens before the conversion, so the fraction is lost: totalTime 7 over 2
	    // transactions gives 3.0.
	    float avTime = totalTime / transCount;
		return avTime;
	}
	
	/** This version of av assumes that the trace file is at sec precision,
	 * so every transaction that recorded 0 time is counted as having taken 500ms.
	 */
	float getAvTimeWithSec() {

		float total = totalTime;
		// Each zero-time transaction counts as 500 ms. totalTime 3000 over 4 transactions, 2 of
		// them zero, gives (3000 + 1000) / 4 = 1000. With transCount 0 this float division is 0/0
		// and yields NaN, not an exception.
		total = total + 500 * getNumWithZeroTime();
	    float avTime = total / ((float)transCount);
		return avTime;
	}
	
	/** This version of av assumes that smallest time value we have is 1 ms,
	 * so every transaction that recorded 0 time is counted as having taken 0.5ms.
	 */
	float getAvTime() {

		float total = totalTime;
		// Each zero-time transaction counts as 0.5 ms. totalTime 10 over 4 transactions, 2 of them
		// zero, gives (10 + 1) / 4 = 2.75. As above, transCount 0 yields NaN.
		total = (float) ( total + 0.5 * getNumWithZeroTime() );		
	    float avTime = total / ((float)transCount);
		return avTime;
	}
	
	
	/** this is used custom implementations that want to know what value we have
	 * and where they should be inserted in the min/max list
	 * Return the current value for the Av transaction time and the min and max.
	 * The min/max are derived om the avLookup map, since keys in that usually represent
	 * a small range of values, for example trans times from 100ms up to 2 sec are rounded down to
	 * the nearest 100ms. So if two transactions have time 538 or 539, both are put
	 * in the avlookup with a key value of 500. 
	 *
	 */
	public ReturnValue getCurrentValue() { 
		ReturnValue result = new AvTransTimeCalculator.ReturnValue();
		result.avTimeInMs = getAvTimeAsLongInMilli();
		
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll( getAvLookup().keySet());
		// Min and max are bucket starts, not exact times. With an empty map they are not set here.
		if ( keyList.size() > 0 ) {
			Collections.sort(keyList);
			result.minTimeInMs = keyList.get(0);
			int maxIdx = keyList.size() - 1;
			result.maxTimeInMs = keyList.get(maxIdx);
		}		
		return result;
	}
	
	
	/** this version is used custom implementations that want a long value */
	public long getAvTimeAsLongInMilli() { 
		
		long avTime = 0;
		// The zero-time adjustment is chosen to match the trace resolution and the result is
		// rounded to the nearest ms. Math.round of NaN is 0, so no transactions gives 0.
		if ( isHasMilliSecTime() ) {
			avTime = Math.round(getAvTime());
		} else  {
			avTime = Math.round(getAvTimeWithSec());
		}
		return avTime;
	}


	/**
	 * Logs stats for a transaction that was started, but did not complete
	 * normally
	 */
	public void addAbortedTransTime(long transTime) { 
		// The time is ignored and only the counter moves. These transactions never enter
		// transCount, totalTime or the distribution.
		abortedTransCount++;
	}

	/**
	 * Logs stats for a transaction that was started, but not completed
	 */
	public void addNotCompletedTransTime(long transTime) {
		// As with aborted transactions, only the counter moves.
		notCompletedTransCount++;
	}

	/**
	 * Logs a successful transaction time
	 * @param transTime
	 */
	public void addSuccessTransTime(long transTime) {
		
		successTransCount++;
		addTransTime(transTime);
		
	}

	/**
	 * Logs a failed transaction time
	 * @param transTime
	 */
	public void addFailedTransTime(long transTime) {
		
		failedTransCount++;
		addTransTime(transTime);
	}


	/**
	 * Logs the time taken for an end trigger to find the matched start trigger.
	 * This will be called for both successful and failed transactions.
	 */
	public void addTransTime(long transTime) {	
		
		// A zero time still adds to transCount and totalTime. numWithZeroTime only drives the
		// averaging adjustment.
		if ( transTime == 0 ) 
			numWithZeroTime++;
		
		// Every success and failure passes through here, so transCount is successes plus failures
		// plus any direct calls.
		transCount++;
		totalTime += transTime;
		
		// The map is keyed by bucket start, not exact time: 538 and 539 both add to key 500.
		long timeKey = roundValue(transTime);
		
		Long value = avLookup.get(timeKey);
		if ( value == null )
			avLookup.put(timeKey, new Long(1l) );
		else
			avLookup.put(timeKey, new Long(value.longValue()+1l) );
	}

	/**
	 * convenience method used when microsec precision tracefile with microsecs resolution time is begin processed
	 * The internal precision of this calculator is milisec, so this will divide the time as micrsec by 1000, make sure that
	 * values of 500 and above are rounded up
	 * @param transTime
	 */
	public void addSuccessTransTimeMicroSec(long transTime) {
		// Rounds half up to whole milliseconds: 1499 µs → 1 ms, 1500 µs → 2 ms. The two methods
		// below round the same way.
		long milliSecTime = transTime  / 1000l;
		if ( ( transTime - milliSecTime * 1000l ) >= 500 )
			milliSecTime++;
		addSuccessTransTime(milliSecTime);
	}

	/**
	 * convenience method used when microsec precision tracefile with microsecs resolution time is begin processed
	 * The internal precision of this calculator is milisec, so this will divide the time as micrsec by 1000, make sure that
	 * values of 500 and above are rounded up
	 * @param transTime
	 */
	public void addFailedTransTimeMicroSec(long transTime) {
		long milliSecTime = transTime  / 1000l;
		if ( ( transTime - milliSecTime * 1000l ) >= 500 )
			milliSecTime++;
		addFailedTransTime(milliSecTime);
	}

	/**
	 * convenience method used when microsec precision tracefile with microsecs resolution time is begin processed
	 * The internal precision of this calculator is milisec, so this will divide the time as micrsec by 1000, make sure that
	 * values of 500 and above are rounded up
	 * @param transTime
	 */
	public void addTransTimeMicroSec(long transTime) {
		long milliSecTime = transTime  / 1000l;
		if ( ( transTime - milliSecTime * 1000l ) >= 500 )
			milliSecTime++;
		addTransTime(milliSecTime);
	}
	
	/** rounds the time down to the start of its distribution category */
	long roundValue(long transTime) { 

		// Bucket widths grow with the value. They are 1 ms below 10, 10 ms below 100, 100 ms below
		// 2000, 1 s below one minute, 1 min below 10 min, 10 min below one hour, then whole hours.
		// For example, 7 → 7, 57 → 50, 1999 → 1900, 2500 → 2000, 150000 → 120000, 2700000 →
		// 2400000 and 9000000 → 7200000. Values under 10, negatives included, come back unchanged.
		if ( transTime < 10 ) {
			return transTime;
		} else if ( transTime  < 100) {
			return (transTime/10) * 10;
		} else if (transTime < 2000) {
		    return (transTime/100) * 100;
		} else if (transTime < oneMin) {
			return (transTime/oneSec) * oneSec;
		} else if (transTime < tenMin ) {
			return (transTime/oneMin) * oneMin;
		} else if (transTime < thirtyMin ) {
			// The 10-30 min and 30-60 min ranges both round down to 10-minute steps.
			return (transTime/tenMin) * tenMin;
	    } else if (transTime < oneHour ) {
				return (transTime/tenMin) * tenMin;
	    }
		
		return (transTime / oneHour) * oneHour;
		
		
	}

	/**
	 * This is the key of the category just below a key: 500 gives 400, 100 gives 90 and 2000 gives
	 * 1900.
	 */
	long getPriorCategory( long transTime )  { 
		return roundValue(transTime - 1);
	}
	

	long getNextCategory( long transTime )  { 
		// work out the key for this transTime value
		long workValue = transTime;
		long factor = 1;
		// Without millisecond timestamps the first step is a whole second, so 0 is followed by
		// 1000.
		if ( isHasMilliSecTime() == false)
			factor = oneSec;
		// This adds 1, 10, 100, ... (1000, 10000, ... without millisecond timestamps) until
		// rounding gives a new key. From 10, the value 11 rounds back to 10 and 20 rounds to 20.
		// From 60000, the values 60001 through 70000 still round to 60000, and 160000 rounds to
		// 120000. The input must be a key that roundValue returns unchanged; for 538 the result is
		// the rounded 500, which is below the input. Each step is ten times the last, capped at
		// one hour, so from 3600000 (1 hour) the result is 7200000 (2 hours).
		while ( workValue == transTime ) {
		   long newWorkValue = workValue + factor;
		   factor = Math.min(factor * 10, oneHour);
		   workValue = roundValue(newWorkValue);
		}
		
		return workValue;
	}

	
	/**
	 * based on the value of hasMilliSecTime it converts the numeric 
	 * duration to a YEARS, days etc
	 */
	public String getDurationAsHuman(long duration) {
		
		if ( duration == 0 ) {
			// Zero is special-cased so the unit matches the trace resolution. Any other value goes
			// to Utils as milliseconds.
			if ( isHasMilliSecTime() )
				return "0 ms";
			else
				return "0 sec";
		}

		String timeStr = Utils.getDurationAsHuman(duration);
		return timeStr;
	}
	
	/**
	 * Returns the number of transactions per ms over the duration
	 * from start to end time
	 */
	float getAvTransThroughput() {
		float transCount = getTransCount();
		// The result is transactions per millisecond: 120 transactions over 60000 ms gives 0.002.
		// A zero duration makes this Infinity, or NaN with no transactions.
		float avTransCount = transCount / getDuration();  // trans per ms
		return avTransCount;
	}

	public static void addLine( Section para, String text ) {
		Paragraph newPara = new Paragraph( text, textFont);
		para.add( newPara );
	}
	
	static Font textFont = FontFactory.getFont(FontFactory.HELVETICA, 8);
	   
	/**
	 * CONSOLE TEXT
	 * displays a summary of what was discovered
	 */
	public void printAvTimes(PdfWriter writer, Chapter catPart ) {
		
		try {
			 // Create another section
			 Paragraph subPara = new Paragraph("Analysis of Siteminder Policy Server Trace Files");
			 catPart.addSection(subPara);
					
			ReportWriter rw = null; // FIXME
			printAvTimes(rw);
			rw.save();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		

	}
	
	/**
	 * CONSOLE TEXT
	 * displays a summary of what was discovered
	 */
	public void printAvTimes(File rptFile  ) {
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new BufferedWriter( new FileWriter(rptFile) ) );
			ReportWriter rw = new TextReportWriter(writer);
			printAvTimes(rw);
			rw.save();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if ( writer != null )
				writer.close();
		}

	}
	
	public String buildChartKey( String name) {
		String key = new StringBuilder().append(getName()).append("_").append(name).toString();
		// For name Login and attr PrintGraph this passes AvTime_Login_PrintGraph to
		// SmPolicyTraceMain.buildChartKey.
		return buildChartBaseKey(key);
	}
	
	/** builds the property key used to control the chart generation for
	 * this item
	 * @param name     normally the key to buildChartKey method above
	 */
	public static String buildChartBaseKey(String name) {
		String key = new StringBuilder().append("AvTime_").append(name).toString();
		return SmPolicyTraceMain.buildChartKey(key);
	}
	
	/** this call return true if the calculator has some data in the lookup map */
	public boolean hasSomeData() {
		// This checks the distribution map, not transCount. Once subtract has removed every bucket
		// it is false even if other counters are non-zero.
		if ( getAvLookup().size() > 0 ) 
			return true;
		return false;
	}
	
	/** CHART Print the chart or note no data found for it */
	void printGraphOrNote(ReportWriter writer ) {
		if ( hasSomeData())
			printGraph(writer);
		else
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
	}

	/**
	 * @return  list of keys that should be used for the x axis, will include _all_ categories starting
	 * from 0 up to the max value we have. For example in ms resolution the key list will be 
	 * 0,1,2,...,9,10,20,30....etc etc upto the max value
	 */
	ArrayList<Long> generateGraphKeyList() { 
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll( getAvLookup().keySet());
		long maxValue = -1;
		for( int i=0; i < keyList.size(); i++) {
			long key = keyList.get(i);
			// i == 0 seeds the maximum from the first key, since HashMap key order is arbitrary.
			if ( i == 0 ||  maxValue < key ) {
				maxValue = key;
			}
		}
		
		ArrayList<Long> graphKeyList = new ArrayList<Long>();
		long value = 0;
		// The loop starts at 0 and steps through every category up to the largest recorded key, so
		// empty buckets get an x-axis entry too. An empty map leaves maxValue at -1 and returns an
		// empty list. Termination relies on getNextCategory returning a larger key for every key.
		// With millisecond timestamps and a largest key of 20 the list is 0..9, 10, 20.
		while ( value <= maxValue ) {
			graphKeyList.add(value);
			value = getNextCategory(value);
		}
		return graphKeyList;
	}

	/** CHART */
	void printGraph(ReportWriter writer )  {
		// The bare name is passed here, so chart settings come from AvTime_<name> with no
		// attribute suffix.
		String chartKey = buildChartBaseKey(name);
		SmVertCatBarChart chart = new SmVertCatBarChart();
		chart.setChartFromProperties( getSmTraceMain().getTraceItemProperties(), chartKey);
		ArrayList<String> labels = new ArrayList<String>();
		
		ArrayList<Long> keyList = new ArrayList<Long>();
		boolean genAll = true;
		// genAll is always true, so the x axis lists every category from 0 to the largest key.
		if ( genAll) 
			keyList = generateGraphKeyList();
		else {
			keyList.addAll( getAvLookup().keySet());
		    Collections.sort(keyList);
		}
		ArrayList<Long> valueList = new ArrayList<Long>();
		for( int i = 0; i < keyList.size(); i++) {
			 Long key = keyList.get(i);
			 Long value = getAvLookup().get(key);
			 // Categories with no recorded transactions are drawn with a count of 0.
			 if ( value == null ) {
				 value = 0l;
			 }
			 valueList.add(value);
			 String label = getDurationAsHuman(key);
			 // Each label runs from this key to the start of the next category.
			 Long toValue = getNextCategory(key);
			 label = label + " - " + getDurationAsHuman(toValue);
			 labels.add(label);
		}
		

		chart.addSeries(keyList, valueList, labels, "TransTimes");
		writer.addChart(name, chart);
	}

	// see checkReadParams()
	boolean readParams = false;
	boolean printSuccessSubGraph = false;
	boolean printFailedSubGraph = false;
	
	
	
	public boolean isPrintSuccessSubGraph() {
		checkReadParams();
		return printSuccessSubGraph;
	}
	
	public boolean isPrintFailedSubGraph() {
		checkReadParams();
		return printFailedSubGraph;
	}

	/** reads params from resource that would normally impact how values would be display in reports */
	void checkReadParams() {
		// Properties are read once per instance. readParams is set last and reset() does not clear
		// it, so later property changes are not picked up.
		if ( readParams ) return;

		String key = buildChartKey("PrintSuccessSubGraph");
		printSuccessSubGraph = getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,false);
		key = buildChartKey("PrintFailedSubGraph");
		printFailedSubGraph = getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,false);

		readParams = true;
	}

	/** adds the summary, graph and table sections of this report, each controlled by a property */
	public void appendToReport(ReportWriter writer ) {
		String name = getName();
		String key = buildChartKey("PrintSummary"); 
		// Each section is shown when its property is absent.
		if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) {
			writer.startSection("Summary " + name);
			printAvTimesSummaryOrNote(writer);
			writer.endSection();
		}

		key = buildChartKey("PrintGraph");
		if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) {
			writer.startSection("Graph " + name);
			printGraphOrNote(writer);
			writer.endSection();
		}

		key = buildChartKey("PrintTable");
		if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) {
			writer.startSection("Table " + name);
			printAvTimesOrNote(writer);
			writer.endSection();
		}	
	}
	
	/** this call prints the av summary or a note that no data was foind in the trace */
	public void printAvTimesSummaryOrNote(ReportWriter writer) {
		if ( hasSomeData())
			printAvTimesSummary(writer);
		else
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
	}
	
	public void printAvTimesSummary( ReportWriter writer  ) {

		writer.addLine(longDesc);
		writer.addLine("---------------------------------------------");
		writer.addLine("");		
		

		Date startDate = new Date(startTime);
		Date endDate = new Date(endTime);
		long duration = getDuration();

		writer.addLine("Start Trace Time    : " + startDate);
		writer.addLine("End   Trace Time    : " + endDate);
		writer.addLine("Trace Time Duration : " + getDurationAsHuman(duration));
		writer.addLine("");
		
		writer.addLine("Number of transactions                                         : " + getTransCount());
		if (getFailedTransCount() > 0 )
		  writer.addLine("Number of transactions that returned failed status         : " + getFailedTransCount());
		if (getSuccessTransCount() > 0 )
		  writer.addLine("Number of transactions that returned success status        : " + getSuccessTransCount());
		if (getAbortedTransCount() > 0 )
		  writer.addLine("Number of transactions started but terminated unexpectedly : " + getAbortedTransCount());
		if (getNotCompletedTransCount() > 0 )
		  writer.addLine("Number of transactions started but not completed           : " + getNotCompletedTransCount());
		writer.addLine("");
		// Multiplying the per-millisecond throughput by 1000 gives requests per second; 0.002
		// becomes 2.0.
		writer.addLine("Average Throughput : " + getAvTransThroughput() * 1000f + " (request/sec)");
		writer.addLine("");
		
		writer.addLine("");
		if ( isHasMilliSecTime() == false) {
			writer.addLine("Average Transaction Time: " + getAvTimeWithSec() + "ms");
			writer.addLine(""); 
			writer.addLine("**WARNING** : this Av value is very inaccurate");
			writer.addLine("");
			writer.addLine( "There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)");
			writer.addLine("Those transactions will have taken somewhere from 0ms - 999ms to perform - giving an inaccurate Ac time above.");	
			writer.addLine("");
			writer.addLine("To fix you need to add [PreciseTime] to the trace configuration");

		} else {
			writer.addLine("Average Transaction Time: " + getAvTime() + "ms");
			writer.addLine("");
			writer.addLine( "There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform");
			writer.addLine("The av is calculated assuming made is that these took 0.5ms to perform");
		}
		writer.addLine("---------------------------------------------");
		
		
	    long graceTime = getSmTraceMain().getTraceData().getGraceTime();
		String msg = "Exceeded Grace Time : " + getExceedGraceTimeCount();
		if ( getExceedGraceTimeCount() == 1 )
			msg += " transaction";
		else
			msg += " transactions";			  
		msg += " exceeded grace time of " 
		    + Utils.getDurationAsHuman(graceTime) + " (" + graceTime + " ms)";
		writer.addLine(msg);
		writer.addLine("");
		
		writer.addLine("---------------------------------------------");
		
	}
	
	
	/**
	 * CONSOLE TEXT
	 * displays a summary of the transaction times and the counts for this transaction
	 */
	public void printAvTimesOrNote(ReportWriter writer) {
		if ( hasSomeData() ) 
			printAvTimes(writer);
		else {
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
		}
	}
	public void printAvTimes(ReportWriter writer) {
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll( getAvLookup().keySet());
		Collections.sort(keyList);
		
		writer.addLine(" ");
		writer.addLine("Transaction Time Distribution");
		writer.addLine(" ");

		writer.addTable(2);
		writer.addHeaderCell("Transaction Time");
		writer.addHeaderCell("Count");
		writer.saveRow();
		
		for( int i = 0; i < keyList.size(); i++) {
			Long key = keyList.get(i);
			// value is never null, because every key comes from the map itself.
			Long value = getAvLookup().get(key);
			
			 String label = getDurationAsHuman(key);
			 Long toValue = getNextCategory(key);
			 label = label + " - " + getDurationAsHuman(toValue);
			 writer.addCell(label);
			 writer.addCell(value.toString());
			 writer.saveRow();
		}
		writer.saveTable();
		
	}
	
	/** this will print all the data stored in the calculator to the PDF */
	public void XprintAvTimes(PdfWriter writer, Chapter catPart ) {
		
		try {
			// Create another section
			Paragraph subPara = new Paragraph("Analysis of Siteminder Policy Server Trace Files");
			Section subCatPart = catPart.addSection(subPara);

			addLine(subCatPart,"---------------------------------------------");
			addLine(subCatPart," Analysis of Siteminder Policy Server Trace Files");
			addLine(subCatPart,"---------------------------------------------");
			addLine(subCatPart,"Report Generated on : " + new Date().toString());
			addLine(subCatPart,"---------------------------------------------");
			addLine(subCatPart,"");
			
			Date startDate = new Date(startTime);
			Date endDate = new Date(endTime);
			long duration = getDuration();

			addLine(subCatPart,"Start Trace Time    : " + startDate);
			addLine(subCatPart,"End   Trace Time    : " + endDate);
			addLine(subCatPart,"Trace Time Duration : " + getDurationAsHuman(duration));
			addLine(subCatPart,"");
			
			addLine(subCatPart,"Number of transactions : " + getTransCount());
			addLine(subCatPart,"Average Throughput : " + getAvTransThroughput() * 1000f + " (request/sec)");
			addLine(subCatPart,"");
			
			
			ArrayList<Long> keyList = new ArrayList<Long>();
			keyList.addAll( getAvLookup().keySet());
			Collections.sort(keyList);
			addLine(subCatPart,"-- Transaction Time Distribution --------------------------------------");
			addLine(subCatPart," ");
		    // create a table with 2 columns
		    PdfPTable table = new PdfPTable(2);
		    // define header cell
		    PdfPCell c1 = new PdfPCell(new Phrase("Transaction Time", textFont));
		    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		    table.addCell(c1);
		    c1 = new PdfPCell(new Phrase("Count", textFont));
		    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		    table.addCell(c1);
	        table.setHeaderRows(1);
			

			for( int i = 0; i < keyList.size(); i++) {
				Long key = keyList.get(i);
				Long value = getAvLookup().get(key);
				
				 String label = getDurationAsHuman(key);
				 Long toValue = getNextCategory(key);
				 label = label + " - " + getDurationAsHuman(toValue);
				table.addCell(new Phrase(label, textFont));
				table.addCell(new Phrase(value.toString(), textFont));
			}
			subCatPart.add(table);
			addLine(subCatPart, "---------------------------------------------");
			
			if ( isHasMilliSecTime() == false) {
				addLine(subCatPart,"Average Transaction Time: " + getRawAvTime());
				addLine(subCatPart,""); 
				addLine(subCatPart,"**WARNING** : this Av value is very inaccurate");
				addLine(subCatPart,"");
				addLine(subCatPart, "There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)");
				addLine(subCatPart, "Those transactions will have taken somewhere from 0ms - 999ms to perform - giving an inaccurate Ac time above.");	
				addLine(subCatPart,"");
				addLine(subCatPart,"To fix you need to add [PreciseTime] to the trace configuration");

			} else {
				addLine(subCatPart,"Average Transaction Time: " + getAvTime());
				addLine(subCatPart,"");
				addLine(subCatPart, "There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform");
				addLine(subCatPart,"The av is calculated assuming made is that these took 0.5ms to perform");
			}
			addLine(subCatPart, "---------------------------------------------");
		    long graceTime = getSmTraceMain().getTraceData().getGraceTime();
			String msg = "Exceeded Grace Time : " + getExceedGraceTimeCount();
			if ( getExceedGraceTimeCount() == 1 )
				msg += " transaction";
			else
				msg += " transactions";			  
			msg += " exceeded grace time of " 
			    + Utils.getDurationAsHuman(graceTime) + " (" + graceTime + " ms)";
			addLine(subCatPart,msg);
			addLine(subCatPart,"");
			
			addLine(subCatPart,"---------------------------------------------");
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		

	}
	

	
	/** Prefix put in front of long transaction trace lines whose step took longer than
	 * one of the highlight cutoffs, so they can be searched for.
	 */
	final static String slowTimePrefix = "__";

	
	/** this will print all the data stored in the calculator to a disk file */
	public void XprintAvTimes(File rptFile ) {
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new BufferedWriter( new FileWriter(rptFile) ) );
						
			writer.println("---------------------------------------------");
			writer.println(" Analysis of Siteminder Policy Server Trace Files");
			writer.println("---------------------------------------------");
			writer.println("Report Generated on : " + new Date().toString());
			writer.println("---------------------------------------------");
			writer.println("");
			
			Date startDate = new Date(startTime);
			Date endDate = new Date(endTime);
			long duration = getDuration();

			writer.println("Start Trace Time    : " + startDate);
			writer.println("End   Trace Time    : " + endDate);
			writer.println("Trace Time Duration : " + getDurationAsHuman(duration));
			writer.println("");
			
			writer.println("Number of transactions : " + getTransCount());
			writer.println("Average Throughput (trans/sec): " + getAvTransThroughput() * 1000f);
			writer.println("");
			
			
			ArrayList<Long> keyList = new ArrayList<Long>();
			keyList.addAll( getAvLookup().keySet());
			Collections.sort(keyList);
			writer.println("-- Transaction Time Distribution --------------------------------------");
			writer.println(" ");
			writer.println("  Trans time\t: Count");
			for( Long key : keyList) {
				Long value = getAvLookup().get(key);
				writer.println("  " + getDurationAsHuman(key) + "\t: " + value);
			}

			writer.println("---------------------------------------------");
			if ( isHasMilliSecTime() == false) {
				// In second-resolution mode this report prints the unadjusted average, whereas
				// printAvTimesSummary uses getAvTimeWithSec.
				writer.println("Average Transaction Time: " + getRawAvTime());
				writer.println(""); 
				writer.println("**WARNING** : this Av value is very inaccurate");
				writer.println("");
				writer.println( "There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)");
				writer.println("Those transactions will have taken somewhere from 0ms - 999ms to perform - giving an inaccurate Ac time above.");	
				writer.println("");
				writer.println("To fix you need to add [PreciseTime] to the trace configuration");

			} else {
				writer.println("Average Transaction Time: " + getAvTime());
				writer.println("");
				writer.println( "There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform");
				writer.println("The av is calculated assuming made is that these took 0.5ms to perform");
			}
			writer.println("---------------------------------------------");
			writer.println("Exceeded Grace Time : " + getExceedGraceTimeCount() + " transactions exceeded grace time of " + getSmTraceMain().getTraceData().getGraceTime()
					+ " (ms)");
			writer.println("");
			writer.println("---------------------------------------------");
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if ( writer != null )
				writer.close();
		}

	}

	// ============================================
	// Long trans report
	// ============================================
	
	/** time that defines a red line in the long report  */
	long redCutoff = 10000;  
	
	/** time that defines a orange line in the long report  */
	long orangeCutoff = 5000;
	
	/** time that defines a yellow line in the long report  */
	long yellowCutoff = 1000;

	/** time that defines a green line in the long report  */
	long greenCutoff = 500;
	
	static class NameFileFilter implements FileFilter {
		String name;
		NameFileFilter( String name ) {
			this.name = name;
		}
		public boolean accept(File pathname) {
			String fileName = pathname.getName();
			// This is a prefix match on the file name only; the caller passes name + "_Long".
			return fileName.startsWith(name);
		}
		
	}
	
	public void appendLongTransToReport(ReportWriter document) {
		if ( isReportLongTransactions() ) {
			document.startChapter("Long Transactions : " + name);
			printLongTransactions(document);
			document.endChapter();
		}
	}
	
	
	/** summarizes the long transaction files */
	void printLongTransactions(ReportWriter writer) {
		String name = getName();
		// The cutoffs are reloaded on every call and overwrite the fields that
		// printLongTransactionHdr and writeLongTransTraceLine read afterwards. The defaults equal
		// the field initialisers.
		redCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightRedMark", 10000);
		orangeCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightOrangeMark", 5000);
		yellowCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightYellowMark", 1000);
		greenCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightGreenMark", 500);
		File rptDir = getSmTraceMain().getTraceData().getReportLongTransDir();
		File[] files = rptDir.listFiles( new NameFileFilter(name + "_Long"));
		// listFiles returns null when the directory is missing or cannot be read. That case is
		// reported the same way as no matching files.
		if ( files == null || files.length == 0 ) {
			writer.startSection("Long Transactions");
			writer.addLine("No transactions exceeded the cutoff time");
			writer.endSection();
			return;
		}
		long graceTime = getSmTraceMain().getTraceData().getGraceTime();
			
		int bytesWritten = 0;
		
		// i is taken before sorting, which does not change the length. Walking from the last index
		// down prints files in descending name order.
		int i = files.length-1;
		printLongTransactionHdr(writer);
		
		Arrays.sort(files);
		
		while( i >= 0 ) {
			// once 100000 bytes are written, the remaining files are only listed by name
			if ( bytesWritten > 100000) {
				writer.startSection("Other Long Transactions");
				writer.addLine("Transactions taking longer than " + Utils.getDurationAsHuman(graceTime) + "("+graceTime+" ms) ");
				writer.addLine("- Long Trans File already over 100k, the following transactions were also over time : ");
				writer.addLine("- They are available in the reports directory");
				writer.addLine(" ");
                for( int j=i; j>=0; j--) {
					File file = files[j];
					writer.addLine("File : " + file.getName());
				}
				writer.endSection();
				return;
			}
			File file = files[i];
			printLongTransaction( writer, file);
			// The budget counts input file sizes, not report output, and is checked before each
			// file. The file that crosses 100000 bytes is therefore still printed in full: with
			// files of 60000 bytes each, two are printed and the rest are only listed by name.
			bytesWritten = (int)( bytesWritten + file.length());
			i--;
		}
	}

	
	
	/** prints a summary header description at the start of the fle */
	void printLongTransactionHdr(ReportWriter writer) {
		
	    long graceTime = getSmTraceMain().getTraceData().getGraceTime();
		writer.addLine("Transactions taking longer than " + Utils.getDurationAsHuman(graceTime) + "("+graceTime+" ms) ");
		writer.addLine("");
		writer.addLine("Transactions taking longer than " + graceTime  + " ms" );
		writer.addLine("");
		writer.addLine("Colour Code:");

		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman( redCutoff) + " (" + Long.toString(redCutoff) + " ms)", Color.red);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman( orangeCutoff) + " (" + Long.toString(orangeCutoff) + " ms)", Color.orange);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman( yellowCutoff) + " (" + Long.toString(yellowCutoff) + " ms)", Color.yellow);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman( greenCutoff) + " (" + Long.toString(greenCutoff) + " ms)", Color.green);
		writer.addLine("");
		
		writer.addLine("In addition, if you have a long transaction you can use a search for '" + slowTimePrefix + "' (a double underscore) to quickly find the next codesteps that have been highlighted as taking a long time");
		
	}
	
	/** Writes a section for each transaction in a single long trans file */
	void printLongTransaction(ReportWriter writer,File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file) );
			
			long timeTaken = -1;
			
			long currentTimeCount = -1;
			long lastTimeCount = -1;
			long transStartTime = -1;
			long transEndTime = -1;
			
			int indentLevel = 0;
			String prevLine = null;
			long prevDeltaTime = 0;
			
			Color prevColor = null;
			
			while( true ) {
				String line = in.readLine();
				if ( line == null ) break;
				
				if ( line.startsWith("--- Start Transaction")) {
					// the start marker line is skipped
				} else if ( line.startsWith("--- End Transaction --------------") ) {
					// The last buffered line is flushed with only the gap before it, since no
					// later timestamp follows in this transaction.
					writeLongTransTraceLine( writer, prevLine, prevDeltaTime );
					prevLine = null;
					// This undoes the tiny fixed font set when the "Time Taken" header opened this
					// section. Header and end marker pair up startSection with endSection.
					writer.restoreTextFont();
					writer.endSection();
					writer.addLine("");
					writer.newPage();
				} else if ( line.startsWith("Time Taken :")) {
					// The text left after removing the label and " sec" must parse as whole
					// seconds; 12 becomes 12000 ms. A NumberFormatException is not caught here and
					// leaves the method.
					String timepart = line.replace("Time Taken :", "");
					timepart = timepart.replace(" sec", "");
					timeTaken = Long.parseLong(timepart) * oneSec;
					currentTimeCount = 0;
					transStartTime = -1;
					writer.startSection("Trans : " + line);
					writer.addLine("");
					writer.setTextFont( writer.getFixedFont(Font.NORMAL, ReportWriter.FontSize.FONT_Tiny) );

				} else if ( line.startsWith("[")) {
					
					TraceLogReader reader = getSmTraceMain().getTraceData().getTraceLogIndentFmtReader();	
					SmTraceLine traceLine = reader.parseLine(line);
					// Gaps are differences of epoch milliseconds. With second-resolution traces
					// every gap is therefore a multiple of 1000.
					Date timeStamp = traceLine.getTimestamp();
					long time = timeStamp.getTime();
					// The first timestamped line after a "Time Taken" header sets the base, so its
					// own gap is 0. Each header resets transStartTime to -1, so gaps never span
					// two transactions.
					if ( transStartTime == -1 ) {
						transStartTime = time;
						transEndTime = time + timeTaken;
						lastTimeCount = time;
					}
					currentTimeCount = time;
					long deltaTime = currentTimeCount - lastTimeCount;
					lastTimeCount = currentTimeCount;
					// prevDeltaTime still holds the gap that preceded prevLine here, so this takes
					// the maximum of that gap and the gap that follows it.
					if ( deltaTime > prevDeltaTime) 
						prevDeltaTime = deltaTime;

					// Each trace line is written one step late, once the next timestamp is known.
					// The buffered line is coloured by the larger of the gap before it and the gap
					// after it. Lines at 0, 200 and 6200 ms give the middle line max(200, 6000) =
					// 6000, which is orange with the default cutoffs.
					writeLongTransTraceLine( writer, prevLine, prevDeltaTime );
					prevLine = traceLine.getRawDataLine();
					prevDeltaTime = deltaTime;
				} else {
					// Any other text line flushes the pending trace line and is then written
					// unchanged. The gap is reset to 0, but lastTimeCount is kept, so the next
					// timestamped line still measures from the last timestamped line.
					writeLongTransTraceLine( writer, prevLine, prevDeltaTime );
					prevLine = null;
					prevDeltaTime = 0;
					writer.addLine(line);
				}

			}
			
			in.close();
			
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch (IOException e) {
					// the file was only read, so nothing is lost here
				}
			}
		}
	}
	
	
	
	/** writes the long transaction trace line to the current section.  */
	void writeLongTransTraceLine( ReportWriter writer, String line, long deltaTime ) {
		// prevLine is null at the start and after every flush, so callers may flush
		// unconditionally.
		if ( line == null  ) return;
		
		// Cutoffs are checked from the highest down with strict comparison, so each line gets
		// exactly one colour. With the defaults a gap of exactly 10000 ms is orange. Green is used
		// only with millisecond timestamps.
		if ( deltaTime > redCutoff ) {
			writer.addLineWithBgColor(slowTimePrefix + line, Color.red);
		} else if ( deltaTime > orangeCutoff ) {
			writer.addLineWithBgColor(slowTimePrefix + line, Color.orange);
		} else if (  deltaTime > yellowCutoff ) {
			writer.addLineWithBgColor(slowTimePrefix + line, Color.yellow);
		} else if (  isHasMilliSecTime() && deltaTime > greenCutoff ) {
			writer.addLineWithBgColor(slowTimePrefix + line, Color.green );
		} else {
			// The two spaces match the width of the two-character slowTimePrefix, keeping marked
			// and unmarked lines aligned.
			writer.addLine("  " + line);
		}
	}
	

	@Override
	public String toString() {
		String value = getName() + " mapSize:" + getAvLookup().size() + " Count:" + transCount + " totalTime:" + totalTime;
		return value;
	}

}
