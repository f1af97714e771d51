/*
 * Collects transaction durations for one named transaction type. It keeps counts by outcome, a
 * running total, a count of zero-length samples and a histogram keyed by roundValue buckets, and
 * reports them as summary text, a bar chart and a distribution table through a ReportWriter.
 * addTransTime scales millisecond input by 1000 before handing it to addTransTimeMicroSec, the one
 * place single samples update the totals and histogram. getNextCategory and generateGraphKeyList
 * step through the same bucket edges that roundValue produces. read loads per-name settings, reset
 * clears the gathered statistics, and add, subtract and createClone combine instances of this
 * class. A separate path reads long-transaction files from the report directory and prints each
 * trace line, coloured by the time gaps around it.
 */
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

public class AvTransTimeCalculator_MicroSec extends SmTraceMainChild_Abstract implements AvTransTimeCalculator
{
	/**
	 * Both times use -1 to mean no time seen yet; checkStartEndTimes keys off that value, and
	 * getDuration yields 0 while both are still -1.
	 */
	long	startTime	= -1;
	long	endTime		= -1;

	String name = null;
	
	public String getName() {
		return name;
	}
	
    public AvTransTimeCalculator_MicroSec (String name) {
		this.name = name;
	}

	/**
	 * Builds property keys of the form "TransItem_<name>_<attr>"; for example, name "Login" with
	 * attr "LongDesc" gives "TransItem_Login_LongDesc".
	 */
	String buildKey(String attr) {
		String prefix = "TransItem";
		String key = String.format("%s_%s_%s", prefix, getName(), attr);
		return key;
	}
	
	/**
	 * Printed as the first line of printAvTimesSummary; read fills it from the LongDesc property,
	 * with an empty default.
	 */
	String longDesc = "";

	boolean reportLongTransactions = false;
	public void setReportLongTransactions(boolean reportLongTransactions) {
		this.reportLongTransactions = reportLongTransactions;
	}
	public boolean isReportLongTransactions() {
		return reportLongTransactions;
	}
	
	boolean reorderFieldsLongTransReport = true;
	public boolean isReorderFieldsLongTransReport() {
		return reorderFieldsLongTransReport;
	}
	public void setReorderFieldsLongTransReport(boolean reorderFieldsLongTransReport) {
		this.reorderFieldsLongTransReport = reorderFieldsLongTransReport;
	}

	boolean indentLongTransReport = false;
	public boolean isIndentLongTransReport() {
		return indentLongTransReport;
	}

	public void setIndentLongTransReport(boolean indentLongTransFields) {
		this.indentLongTransReport = indentLongTransFields;
	}

	boolean indentOnEnterLeave = true;
	public boolean isIndentOnEnterLeave() {
		return indentOnEnterLeave;
	}

	public void setIndentOnEnterLeave(boolean indentOnEnterLeave) {
		this.indentOnEnterLeave = indentOnEnterLeave;
	}

	boolean indentOnStartReturn = true;
	public boolean isIndentOnStartReturn() {
		return indentOnStartReturn;
	}

	public void setIndentOnStartReturn(boolean indentOnStartReturn) {
		this.indentOnStartReturn = indentOnStartReturn;
	}

	boolean reportEnabled = false;
	public boolean isReportEnabled() {
		return reportEnabled;
	}
	public void setIsReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}

	/**
	 * IndentLongTransReport defaults to true here even though its field starts false. The two
	 * indent-on flags and ReportEnabled default to their current field values, so setters called
	 * before read act as the defaults.
	 */
	public void read(RuntimeProperties runtimeProperties) {
		longDesc = runtimeProperties.getProperty( buildKey("LongDesc"), "");
		reportLongTransactions = runtimeProperties.getPropertyAsBoolean( buildKey("ReportLongTransactions"), false);
		indentLongTransReport   = runtimeProperties.getPropertyAsBoolean( buildKey("IndentLongTransReport"), true);
		reorderFieldsLongTransReport = runtimeProperties.getPropertyAsBoolean( buildKey("ReorderFieldsLongTransReport"), true);
		indentOnEnterLeave = runtimeProperties.getPropertyAsBoolean( buildKey("IndentOnEnterLeave"), indentOnEnterLeave);
		indentOnStartReturn = runtimeProperties.getPropertyAsBoolean( buildKey("IndentOnStartReturn"), indentOnStartReturn);
		reportEnabled = runtimeProperties.getPropertyAsBoolean( buildKey("ReportEnabled"), reportEnabled);
	}
	
	/**
	 * The first call sets both ends to the given time, and later calls only widen the range. For
	 * example, times 500, 200 and 900 leave startTime 200 and endTime 900.
	 */
	public void checkStartEndTimes(long time) {
		if(startTime==-1) {
			startTime = time;
			endTime = time;
		}
		if( time < startTime ) {
			startTime = time;
		}
		if( time > endTime ) {
			endTime = time;
		}
	}

	/**
	 * A null value means not fetched yet: the first isHasMilliSecTime call copies the flag from
	 * getSmTraceMain, and reset sets it back to null so the next call reads it again.
	 */
	Boolean hasMilliSecTime = null;
	public boolean isHasMilliSecTime() {
		if (hasMilliSecTime==null) {
			hasMilliSecTime = getSmTraceMain().isHasMilliSecTime();
		}
		return hasMilliSecTime;
	}

	public void setHasMilliSecTime(boolean hasMilliSecTime) {
		this.hasMilliSecTime = hasMilliSecTime;
	}

	Boolean hasMicroSecTime = null;
	/**
	 * Returns true whatever hasMicroSecTime holds, so every check of it takes the micro-second
	 * branch: step 1 in getNextCategory, getAvTime in getAvTimeAsLongInMilli and "0 µs" for zero
	 * durations.
	 */
	public boolean isHasMicroSecTime() {
		return true;
	}

	public void setHasMicroSecTime(boolean hasMicroSecTime) {
		this.hasMicroSecTime = hasMicroSecTime;
	}
	
	/**
	 * transCount counts every sample that passes through addTransTimeMicroSec, successful and
	 * failed alike. Aborted and not-completed transactions are only counted in their own fields
	 * and never reach transCount or totalTime.
	 */
	long	transCount					= 0;
	long	failedTransCount			= 0;
	long	successTransCount			= 0;
	long	abortedTransCount			= 0;
	long	notCompletedTransCount		= 0;
	long 	totalTime					= 0;
	long	numWithZeroTime				= 0;
	/**
	 * Histogram keyed by the bucket start that roundValue returns, mapped to the number of samples
	 * in that bucket.
	 */
	HashMap<Long, Long>	avLookup		= new HashMap<Long, Long>();
	
	/**
	 * Clears only the gathered statistics; name, the configuration flags, readParams, the colour
	 * cutoffs and parentItem keep their values.
	 */
	public void reset() {
		hasMilliSecTime = null;
		transCount = 0;
		failedTransCount = 0;
		successTransCount = 0;
		abortedTransCount = 0;
		notCompletedTransCount = 0;
		totalTime = 0;
		numWithZeroTime = 0;
		avLookup = new HashMap<Long, Long>();
		startTime = -1;
		endTime = -1;
		exceedGraceTimeCount = 0;
	}

	/**
	 * Copies the statistics and parentItem into a new instance with the same name. The histogram
	 * entries go into the new instance's own map, so later add or subtract calls on one instance
	 * do not change the other's map. Configuration fields keep their initial values.
	 */
	public AvTransTimeCalculator createClone() {
		AvTransTimeCalculator_MicroSec newInstance = new AvTransTimeCalculator_MicroSec(getName());
		newInstance.hasMilliSecTime = hasMilliSecTime;
		newInstance.transCount = transCount;
		newInstance.failedTransCount = failedTransCount;
		newInstance.successTransCount = successTransCount;
		newInstance.abortedTransCount = abortedTransCount;
		newInstance.notCompletedTransCount = notCompletedTransCount;
		newInstance.totalTime = totalTime;
		newInstance.numWithZeroTime = numWithZeroTime;
		newInstance.avLookup.putAll(avLookup);
		newInstance.startTime = startTime;
		newInstance.endTime = endTime; 
		newInstance.exceedGraceTimeCount = exceedGraceTimeCount; 
		newInstance.parentItem = parentItem; 

		return newInstance;
	}

	/**
	 * The cast throws ClassCastException for any other implementation. Counts can go below zero,
	 * and a bucket whose count drops to 0 stays in the map, so hasSomeData still sees it.
	 */
	public void subtract(AvTransTimeCalculator o) {
		AvTransTimeCalculator_MicroSec other = (AvTransTimeCalculator_MicroSec) o;
		
		transCount -= other.transCount; 
		failedTransCount -= other.failedTransCount; 
		successTransCount -= other.successTransCount; 
		abortedTransCount -= other.abortedTransCount; 
		notCompletedTransCount -= other.notCompletedTransCount; 
		totalTime -= other.totalTime;
		numWithZeroTime -= other.numWithZeroTime;
		
		for (Map.Entry<Long, Long> entry : other.avLookup.entrySet()) {
			Long key = entry.getKey();
			Long value = entry.getValue();
			Long currentValue = avLookup.get(key);
			if (currentValue == null)
				currentValue = 0L;
			
			Long newValue = currentValue - value;
			avLookup.put(key, newValue);
		}
		
		// startTime and endTime are left alone
		
		exceedGraceTimeCount -= other.exceedGraceTimeCount; 
	}

	/**
	 * Merges another instance's counts and histogram into this one; startTime and endTime are not
	 * merged.
	 */
	public void add(AvTransTimeCalculator o) {
		AvTransTimeCalculator_MicroSec other = (AvTransTimeCalculator_MicroSec) o;

		transCount += other.transCount; 
		failedTransCount += other.failedTransCount; 
		successTransCount += other.successTransCount; 
		abortedTransCount += other.abortedTransCount; 
		notCompletedTransCount += other.notCompletedTransCount; 
		totalTime += other.totalTime;
		numWithZeroTime += other.numWithZeroTime;
		
		for (Map.Entry<Long, Long> entry : other.avLookup.entrySet()) {
			Long key = entry.getKey();
			Long value = entry.getValue();
			Long currentValue = avLookup.get(key);
			if (currentValue == null)
				currentValue = 0L;
			
			Long newValue = currentValue + value;
			avLookup.put(key, newValue);
		}
		
		exceedGraceTimeCount += other.exceedGraceTimeCount; 
	}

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

	/**
	 * Raised one at a time through incExceedGraceTimeCount; it is an int, unlike the long counters
	 * above.
	 */
	int exceedGraceTimeCount = 0;
	
	// Durations in micro seconds
	static final long	oneMilliSec		=           1000l;
	static final long	tenMilliSec		=      10l * 1000l;	
	static final long	oneHundredMilliSec =  100l * 1000l;

	/**
	 * oneSec is 1,000,000 µs and oneMin is 60,000,000 µs; the l suffixes keep these products in
	 * long arithmetic.
	 */
	static final long	oneSec	        =        1000l * 1000l;
	static final long	twoSec			=    2l * 1000l * 1000l;	
	static final long oneMin	    = 	   60l * 1000l * 1000l;
	static final long twoMin	    =  2l * 60l * 1000l * 1000l;	
	static final long fiveMin	    =  5l * 60l * 1000l * 1000l;	
	static final long tenMin	    = 10l * 60l * 1000l * 1000l;	
	static final long thirtyMin     = 30l * 60l * 1000l * 1000l;	
	static final long oneHour	    =          3600l * 1000l * 1000l;
	static final long twoHour	    =     2l * 3600l * 1000l * 1000l;	
	static final long oneDay	    = 24l  * 3600l * 1000l * 1000l;
	/**
	 * 604,800,000,000 µs, which is far beyond int range; the long factor 24l makes the whole
	 * product long.
	 */
	static final long oneWeek       = 7 * 24l * 3600l * 1000l * 1000l;	

	static final String unicodeMicoSec = "\u00B5s";

	public int getExceedGraceTimeCount() {
		return exceedGraceTimeCount;
	}

	public void incExceedGraceTimeCount() {
		exceedGraceTimeCount += 1;
	}
	
	HashMap<Long, Long> getAvLookup() {
		return avLookup;
	}
	/**
	 * The long division happens before the float conversion, so the fraction is lost. For example,
	 * totalTime 7 over transCount 2 gives 3.0.
	 */
	float getRawAvTime() {
		if (transCount == 0) {
			return 0;
		}
		float avTime = totalTime / transCount;
		return avTime;
	}
	/**
	 * Treats each zero-time sample as half a second (500,000 µs). For example, a total of
	 * 3,000,000 over 4 transactions with 2 at zero gives (3,000,000 + 1,000,000) / 4 = 1,000,000.
	 */
	float getAvTimeWithSec() {
		if (transCount == 0) {
			return 0;
		}
		float total = totalTime;
		total += 500 * 1000l * getNumWithZeroTime();
		
		float avTime = total / transCount;
		return avTime;
	}
	/**
	 * Treats each zero-time sample as 500 µs, half a millisecond, before averaging over all
	 * transactions.
	 */
	float getAvTimeWithMilli() {
		if (transCount == 0) {
			return 0;
		}
		float total = totalTime;
		total += 500l * getNumWithZeroTime();
		
		float avTime = total / transCount;
		return avTime;
	}
	/**
	 * Treats each zero-time sample as 0.5 µs. For example, a total of 10 over 4 transactions with
	 * 2 at zero gives 11 / 4 = 2.75.
	 */
	float getAvTime() {
		if (transCount == 0) {
			return 0;
		}
		float total = totalTime;
		total += 0.5 * getNumWithZeroTime();
		
		float avTime = total / transCount;
		return avTime;
	}

	/**
	 * Minimum and maximum come from the sorted bucket keys, not from raw samples, so they are
	 * rounded values; with an empty histogram they keep whatever ReturnValue starts with.
	 */
	public ReturnValue getCurrentValue() {
		ReturnValue result = new ReturnValue();
		
		result.avTimeInMs = getAvTimeAsLongInMilli();
		
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll(getAvLookup().keySet());
		
		if (keyList.size()>0) {
			Collections.sort(keyList);
			result.minTimeInMs = keyList.get(0); 
			int maxIdx = keyList.size()-1;
			result.maxTimeInMs = keyList.get(maxIdx); 
		}
		
		return result;
	}
	
	/**
	 * Picks the average that matches the trace's time precision and rounds it to the nearest long;
	 * since isHasMicroSecTime returns true, getAvTime is the one used.
	 */
	public long getAvTimeAsLongInMilli() {
		long avTime = 0;
		
		if (isHasMicroSecTime()) {
			avTime = Math.round( getAvTime() );
		}else {
			if (isHasMilliSecTime()) {
				avTime = Math.round( getAvTimeWithMilli() );
			} else {
				avTime = Math.round( getAvTimeWithSec() );
			}
		}

		return avTime;
	}

	/**
	 * Only counts the event; the time argument is not added to the totals or the histogram.
	 */
	public void addAbortedTransTime(long transTime) {
		abortedTransCount += 1;
	}
	
	public void addNotCompletedTransTime(long transTime) {
		notCompletedTransCount += 1;
	}

	public void addSuccessTransTime(long transTime) {
		successTransCount += 1;
		addTransTime(transTime);
	}
	
	public void addFailedTransTime(long transTime) {
		failedTransCount += 1;
		addTransTime( transTime );
	}

	/**
	 * Converts milliseconds to microseconds, so 3 becomes 3000, before the shared accumulation.
	 */
	public void addTransTime(long transTime) {
		addTransTimeMicroSec(transTime * 1000);
	}
	
	public void addSuccessTransTimeMicroSec(long transTime) {
		successTransCount += 1;
		addTransTimeMicroSec(transTime);
	}
	
	public void addFailedTransTimeMicroSec(long transTime) {
		failedTransCount += 1;
		addTransTimeMicroSec( transTime );
	}
	
	/**
	 * A zero sample counts in both numWithZeroTime and transCount. totalTime takes the exact
	 * value, while the histogram takes the rounded bucket key.
	 */
	public void addTransTimeMicroSec(long transTime) {
		if (transTime==0L) {
			numWithZeroTime += 1;
		}
		transCount += 1;
		totalTime += transTime;
		
		long timeKey = roundValue(transTime);
		Long value = avLookup.get(timeKey);
		if(value==null) {
			avLookup.put(timeKey, new Long(1));
		}else {
			avLookup.put(timeKey, new Long(1+value));
		}
	}
	/**
	 * Buckets get coarser as times grow. Below 10 each value is its own bucket; otherwise steps
	 * are 10 below 100, 100 below 2000, 1000 below 10,000, 10,000 below 100,000 and 100,000 below
	 * 2,000,000. For example, 57 becomes 50, 1234 becomes 1200, 5678 becomes 5000 and 45,678
	 * becomes 40,000. Negative values are returned unchanged.
	 */
	long roundValue(long transTime) {
		if (transTime < 10) {
			return transTime;
		}
		if (transTime < 100) {
			return (transTime / 10) * 10;
		}
		if (transTime < 2000) {
			return (transTime / 100) * 100;
		}
		if (transTime < 10000) {
			return (transTime / 1000) * 1000;
		}
		if (transTime < 100000) {
			return (transTime / 10000) * 10000;
		}
		if (transTime < 2000000) {
			return (transTime / 100000) * 100000;
		}

		// From 2 seconds up to one minute the bucket is whole seconds, so 5,500,000 µs falls into
		// 5,000,000.
		if( transTime < oneMin ) {
			return (transTime / oneSec) * oneSec;
		}
		if( transTime < tenMin ) {
			return (transTime / oneMin) * oneMin;
		}
		// Both the 10-to-30-minute and 30-minute-to-2-hour ranges use ten-minute steps, so 45
		// minutes falls into 40 minutes. From 2 hours up, the bucket is whole hours, so 3.5 hours
		// falls into 3 hours.
		if( transTime < thirtyMin ) {
			return (transTime / tenMin) * tenMin;
		}
		if( transTime < twoHour ) {
			return (transTime / tenMin) * tenMin;
		}

		return (transTime / oneHour) * oneHour;
	}

	/**
	 * Returns the bucket holding the value just below the given one. For example, 1000 gives
	 * roundValue(999) = 900, and 0 gives -1.
	 */
	long getPriorCategory(long transTime) {
		return roundValue(transTime-1);
	}

	/**
	 * Finds the start of the next bucket by adding ever larger steps until rounding moves off the
	 * current key. For example, from 1200, adding 1 and 10 still rounds to 1200, but adding 100
	 * gives 1300, which is returned. From 0 it returns 1.
	 */
	long getNextCategory(long transTime) {
		long workValue = transTime;
		long factor = 1;
		
		// The first step matches the trace precision: 1 µs, one millisecond or one second.
		if (isHasMicroSecTime()) {
			factor = 1;
		} else if (isHasMilliSecTime()) {
			factor = oneMilliSec;
		} else {
			// times only have second precision
			factor = oneSec;
		}
		// The step grows tenfold on each pass, capped at one hour, so the loop ends once the step
		// is at least the width of the current bucket.
		while(workValue==transTime) {
			long newWorkValue = workValue + factor;
			factor = Math.min(factor * 10, oneHour);
			workValue = roundValue(newWorkValue );
		}
		
		return workValue;
	}
	
	/**
	 * Zero gets a unit-specific "0" text; every other value goes to the static formatter.
	 */
	public String getDurationAsHuman(long duration) {
		if (duration==0 ) {
			if (isHasMicroSecTime()) {
				return "0 "+unicodeMicoSec;
			} else if (isHasMilliSecTime()) {
				return "0 ms";
			} else {
				return "0 sec";
			}
		}

		String timeStr = getDurationAsHumanMicroSec(duration);
		return timeStr;
	}

	/**
	 * Splits the duration into units from largest to smallest, carrying the remainder. For
	 * example, 3,723,004,005 µs gives "1 hour 2 mins 3 secs 4 ms 5µs".
	 */
	public static String getDurationAsHumanMicroSec(long duration) {
		String timeStr = "";
		if (duration==0 ) {
			return "0 "+unicodeMicoSec;
		}
		
		// Each unit is followed by a space and gets a plural "s" when its count is above 1, except
		// ms. A negative duration matches no branch and returns an empty string.
		if (duration >= oneWeek) {
			long item = duration / oneWeek;
			duration = duration % oneWeek;
			timeStr += Long.toString(item) + " week";
			if (item > 1) {
				timeStr += "s";
			}
			timeStr += " ";
		}
		
		if (duration >= oneDay) {
			long item = duration / oneDay;
			duration = duration % oneDay;
			timeStr += Long.toString(item) + " day";
			if (item > 1) {
				timeStr += "s";
			}
			timeStr += " ";
		}
		
		if (duration >= oneHour) {
			long item = duration / oneHour;
			duration = duration % oneHour;
			timeStr += Long.toString(item) + " hour";
			if (item > 1) {
				timeStr += "s";
			}
			timeStr += " ";
		}
		
		if (duration >= oneMin) {
			long item = duration / oneMin;
			duration = duration % oneMin;
			timeStr += Long.toString(item) + " min";
			if (item > 1) {
				timeStr += "s";
			}
			timeStr += " ";
		}
		
		if (duration >= oneSec) {
			long item = duration / oneSec;
			duration = duration % oneSec;
			timeStr += Long.toString(item) + " sec";
			if (item > 1) {
				timeStr += "s";
			}
			timeStr += " ";
		}
		
		if (duration >= oneMilliSec) {
			long item = duration / oneMilliSec;
			duration = duration % oneMilliSec;
			timeStr += Long.toString(item) + " ms";
			timeStr += " ";
		}
		
		// Microseconds come last, with no space before the unit, so a value ending on a whole
		// unit, such as 2000, ends with a trailing space: "2 ms ".
		if (duration>0) {
			timeStr += Long.toString(duration) + unicodeMicoSec;
		}
		
		return timeStr;
	}

	/**
	 * Transactions per unit of the start/end time range; the summary scales this by 1,000,000 and
	 * the X-prefixed printers by 1000. A zero duration makes the float division give Infinity, or
	 * NaN when there are also no transactions.
	 */
	float getAvTransThroughput() {
		float transCount = (float) getTransCount();
		float avTransCount = transCount / (float) (getDuration());
		return avTransCount;
	}

	/**
	 * Wraps the text in a Paragraph using the shared 8-point font and appends it to the given
	 * section.
	 */
	public static void addLine(Section para, String text) {
		para.add(new Paragraph(text, textFont));
	}
    
	/**
	 * One 8-point Helvetica font shared by addLine and the PDF table cells in XprintAvTimes.
	 */
	static Font textFont = FontFactory.getFont(FontFactory.HELVETICA, 8);

	public void printAvTimes(PdfWriter writer, Chapter catPart) {
		try {
			Paragraph subPara = new Paragraph("Analysis of Siteminder Policy Server Trace Files");
			catPart.addSection(subPara);
			ReportWriter rw = null;
			printAvTimes(rw);
			rw.save();
		} catch (Exception e) {
			throw new RuntimeException(e);		
		}
	}
	/**
	 * Writes the distribution table as text through a TextReportWriter; any failure, including
	 * opening the file, is rethrown as a RuntimeException.
	 */
	public void printAvTimes(File rptFile) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			ReportWriter rw = new TextReportWriter(writer);
			printAvTimes(rw);
			rw.save();
		} catch (Exception e) {
			throw new RuntimeException(e);		
		}
    }

	/**
	 * Produces "AvTime_<name>_<suffix>" and passes it to SmPolicyTraceMain.buildChartKey for the
	 * final property key.
	 */
	public String buildChartKey(String name) {
		String key = getName() + "_" + name;
		return buildChartBaseKey(key);
	}

	public static String buildChartBaseKey(String name) {
		String key = "AvTime_" + name;
		return SmPolicyTraceMain.buildChartKey(key);
	}
	
	/**
	 * True once any bucket exists, even when subtract has left its count at 0.
	 */
	public boolean hasSomeData() {
		if (getAvLookup().size()>0) {
			return true;
		}
		return false;
	}
	
	void printGraphOrNote(ReportWriter writer) {
		if (hasSomeData()) {
			printGraph(writer);
		} else {
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
		}
	}

	/**
	 * Builds the full bar-chart axis from 0 up to the largest bucket, including buckets with no
	 * samples. For example, keys {50, 1200} give 0 through 9, then 10, 20 … 90, then 100, 200 …
	 * 1200.
	 */
	ArrayList<Long> generateGraphKeyList() {
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll(getAvLookup().keySet());
		
		// maxValue stays -1 for an empty histogram, so the loop below adds nothing and the list is
		// empty.
		long maxValue = -1;
		for (int i=0; i<keyList.size(); ++i) {
			long key = keyList.get(i);
			if (i==0 || maxValue < key) {
				maxValue = key;
			}
		}
		
		ArrayList<Long> graphKeyList = new ArrayList<Long>();		
		// Each step moves to the next bucket start, and the condition <= keeps the largest key
		// itself on the axis.
		for (long value=0 ; value<=maxValue; value=getNextCategory(value)) {
			graphKeyList.add(value);
		}
		return graphKeyList;
	}

	/**
	 * Chart settings come from the "AvTime_<name>" key, not the per-suffix key from buildChartKey.
	 * Axis entries with no samples are plotted as 0, and each label shows the bucket range "from -
	 * to".
	 */
	void printGraph(ReportWriter writer) {
		String chartKey = buildChartBaseKey(name);
		SmVertCatBarChart chart = new SmVertCatBarChart();
		chart.setChartFromProperties(getSmTraceMain().getTraceItemProperties(), chartKey);

		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Long> keyList = new ArrayList<Long>();

		// With genAll set, the axis is the full generated sequence rather than only the populated
		// keys.
		boolean genAll = true;
		if (genAll) {			
			keyList = generateGraphKeyList();
		} else {
			keyList.addAll(getAvLookup().keySet());
			Collections.sort(keyList);
		}

		ArrayList<Long> valueList = new ArrayList<Long>();
		for (int i=0; i<keyList.size(); ++i) {
			Long key = keyList.get(i);
			Long value = getAvLookup().get(key);
			if (value == null) value=0L;
			valueList.add(value);

			String label = getDurationAsHuman(key);
			Long toValue = getNextCategory(key);
			label += " - " + getDurationAsHuman(toValue);
			labels.add(label);
		}
		chart.addSeries(keyList, valueList, labels, "TransTimes");
		writer.addChart(name, chart);
	}
	
	/**
	 * readParams makes checkReadParams load the two sub-graph flags only once per instance; reset
	 * does not clear it.
	 */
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

	void checkReadParams() {
		if (readParams) return;
		
		// Both flags default to false when their properties are missing.
		String key = buildChartKey("PrintSuccessSubGraph");
		printSuccessSubGraph = getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key, false);

		key = buildChartKey("PrintFailedSubGraph");
		printFailedSubGraph = getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key, false);
		
		readParams = true;		
	}
	
	/**
	 * Adds up to three sections in a fixed order (summary, graph, table), each switched by its own
	 * property that defaults to true.
	 */
	public void appendToReport(ReportWriter writer) {
		String name = getName();
		String key;

		key = buildChartKey("PrintSummary");
		if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) {
			writer.startSection("Summary " + name);
			printAvTimesSummaryOrNote(writer);
			writer.endSection();
		}
		
		key = buildChartKey("PrintGraph");
		if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) {
			writer.startSection("Graph " + name);
			printGraphOrNote(writer);
			writer.endSection();
		}
		
		key = buildChartKey("PrintTable");
		if (getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true)) { 
			writer.startSection("Table " + name);
			printAvTimesOrNote(writer);
			writer.endSection();
		}
	}
	
	public void printAvTimesSummaryOrNote(ReportWriter writer) {
		if (hasSomeData()) {
			printAvTimesSummary(writer);
		} else {
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
		}
	}
	
	/**
	 * Prints the description, the trace time range, counts by outcome, throughput, the average
	 * with its handling of zero-time samples, and the grace-time count. startTime and endTime go
	 * straight into Date.
	 */
	public void printAvTimesSummary(ReportWriter writer) {
		writer.addLine(longDesc);
		writer.addLine("---------------------------------------------");
		writer.addLine("");
		{
			Date startDate = new Date(startTime); 
			Date endDate = new Date(endTime);
			long duration = getDuration();
			writer.addLine("Start Trace Time    : " + startDate);
			writer.addLine("End   Trace Time    : " + endDate);
			writer.addLine("Trace Time Duration : " + getDurationAsHuman(duration));
			writer.addLine("");

			// The outcome lines after the total appear only when their count is above zero.
			writer.addLine( "Number of transactions                                         : " + getTransCount());
			if (getFailedTransCount() > 0)
				writer.addLine( "Number of transactions that returned failed status         : " + getFailedTransCount());
			if (getSuccessTransCount() > 0)
				writer.addLine( "Number of transactions that returned success status        : " + getSuccessTransCount());
			if (getAbortedTransCount() > 0)
				writer.addLine( "Number of transactions started but terminated unexpectedly : " + getAbortedTransCount());
			if (getNotCompletedTransCount() > 0)
				writer.addLine( "Number of transactions started but not completed           : " + getNotCompletedTransCount());
			writer.addLine( "");
			writer.addLine( "Average Throughput : "+ getAvTransThroughput() * 1000000 + " (request/sec)" );
			writer.addLine("");
			writer.addLine("");

			// This branch is always taken, because isHasMicroSecTime returns true.
			if (isHasMicroSecTime()) {
				long avTime = Math.round( getAvTime() );
				writer.addLine("Average Transaction Time: " + getDurationAsHuman(avTime) );
				writer.addLine("");
				writer.addLine("There are " + getNumWithZeroTime() + " transactions that took less than 1"+unicodeMicoSec+" to perform" );
				writer.addLine("The av is calculated assuming made is that these took 0.5"+unicodeMicoSec+" to perform" );
			} else {
				if (isHasMilliSecTime()) {
					writer.addLine("Average Transaction Time: " + getAvTimeWithMilli()+"ms" );
					writer.addLine("");
					writer.addLine("There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform" );
					writer.addLine("The av is calculated assuming made is that these took 0.5ms to perform" );
				} else {
					writer.addLine("Average Transaction Time: " + getAvTimeWithSec()+"ms" );
					writer.addLine("");
					writer.addLine("**WARNING** : this Av value is very inaccurate");
					writer.addLine("");
					writer.addLine("There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)");
					writer.addLine("Those transactions will have taken somewhere from 0ms - 999ms to perform" +
								" - giving an inaccurate Ac time above.");
					writer.addLine("");
					writer.addLine("To fix you need to add [PreciseTime] to the trace configuration");
				}
			}

			writer.addLine("---------------------------------------------");
			// The grace time is treated as milliseconds: it is shown both in human form and as raw
			// ms.
			long graceTime = getSmTraceMain().getTraceData().getGraceTime();
			{ 
				String msg = "Exceeded Grace Time : " + getExceedGraceTimeCount();
				// The singular wording is used only when the count is exactly 1; 0 uses the
				// plural.
				if( getExceedGraceTimeCount()==1 ) {
					msg += " transaction";
				}else {
					msg += " transactions";
				}
				msg += " exceeded grace time of "+
						Utils.getDurationAsHuman(graceTime) + " ("+graceTime+" ms)";
				writer.addLine(msg);								
				writer.addLine("");
			}
			
			writer.addLine("---------------------------------------------");
		}
	}
	
	public void printAvTimesOrNote(ReportWriter writer) {
		if (hasSomeData()) {
			printAvTimes(writer);
		} else {
			writer.addLine("No Data : it seemed no data matched the start/end transaction triggers");
		}
	}

	/**
	 * Unlike the graph, the table lists only buckets that hold samples, in ascending order.
	 */
	public void printAvTimes(ReportWriter writer) {
		ArrayList<Long> keyList = new ArrayList<Long>();
		keyList.addAll(getAvLookup().keySet());
		Collections.sort(keyList);
		
		writer.addLine(" ");
		writer.addLine("Transaction Time Distribution");
		writer.addLine(" ");

		{   // table				
			writer.addTable(2);
			writer.addHeaderCell("Transaction Time");
			writer.addHeaderCell("Count");
			writer.saveRow();

			for (int i=0; i<keyList.size(); ++i) {
				Long key = keyList.get(i);
				Long value = getAvLookup().get(key);

				String label = getDurationAsHuman(key);
				// The upper bound is the next bucket start, so key 1200 gives the label "1 ms
				// 200µs - 1 ms 300µs".
				Long toValue = getNextCategory(key);
				label += " - " + getDurationAsHuman(toValue);
				writer.addCell(label);
				writer.addCell(value.toString());
				writer.saveRow();
			}
			writer.saveTable();
		}
	}
	
	/**
	 * Builds the report straight into an iText section instead of going through a ReportWriter;
	 * any failure is rethrown as a RuntimeException.
	 */
	public void XprintAvTimes(PdfWriter writer, Chapter catPart) {
		try {
			Paragraph subPara = new Paragraph("Analysis of Siteminder Policy Server Trace Files");
			Section subCatPart = catPart.addSection(subPara);

			addLine(subCatPart, "---------------------------------------------");
			addLine(subCatPart, " Analysis of Siteminder Policy Server Trace Files");
			addLine(subCatPart, "---------------------------------------------");
			addLine(subCatPart, "Report Generated on : " + new java.util.Date().toString());
			addLine(subCatPart, "---------------------------------------------");
			addLine(subCatPart, "");
			{
				Date startDate = new Date(startTime); 
				Date endDate = new Date(endTime);
				long duration = getDuration();
				addLine(subCatPart, "Start Trace Time    : " + startDate);
				addLine(subCatPart, "End   Trace Time    : " + endDate);
				addLine(subCatPart, "Trace Time Duration : " + getDurationAsHuman(duration));
				addLine(subCatPart, "");

				addLine(subCatPart, "Number of transactions : " + getTransCount());
				addLine(subCatPart, "Average Throughput : "+ getAvTransThroughput() * 1000 + " (request/sec)" );
				addLine(subCatPart, "");
			}
			ArrayList<Long> keyList = new ArrayList<Long>();
			keyList.addAll(getAvLookup().keySet());
			Collections.sort(keyList);
			
			
			addLine(subCatPart, "-- Transaction Time Distribution --------------------------------------");
			addLine(subCatPart, " ");
			{   // table				
				// setHeaderRows(1) marks the first row as the header, which iText repeats when the
				// table breaks across pages.
				PdfPTable table = new PdfPTable(2);
				PdfPCell c1 = new PdfPCell(new Phrase("Transaction Time", textFont) );
		        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		        table.addCell(c1);
		        c1 = new PdfPCell(new Phrase("Count", textFont) );
		        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		        table.addCell(c1);
		        table.setHeaderRows(1);
		        
				for (int i=0; i<keyList.size(); ++i) {
					Long key = keyList.get(i);
					Long value = getAvLookup().get(key);

					String label = getDurationAsHuman(key);
					Long toValue = getNextCategory(key);
					label += " - " + getDurationAsHuman(toValue);
					table.addCell( new Phrase(label, textFont) );
					table.addCell( new Phrase(value.toString(), textFont) );
				}
				subCatPart.add(table);
			}
			
			addLine(subCatPart, "---------------------------------------------");
			// This printer picks its average by isHasMilliSecTime: the truncated raw average
			// without milliseconds, otherwise getAvTime.
			if (! isHasMilliSecTime()) {
				addLine(subCatPart, "Average Transaction Time: " + getRawAvTime() );
				addLine(subCatPart, "");
				addLine(subCatPart, "**WARNING** : this Av value is very inaccurate");
				addLine(subCatPart, "");
				addLine(subCatPart, "There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)" );
				addLine(subCatPart, "Those transactions will have taken somewhere from 0ms - 999ms to perform" +
					" - giving an inaccurate Ac time above." );
				addLine(subCatPart, "");
				addLine(subCatPart, "To fix you need to add [PreciseTime] to the trace configuration");
			} else {
				addLine(subCatPart, "Average Transaction Time: " + getAvTime() );
				addLine(subCatPart, "");
				addLine(subCatPart, "There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform" );
				addLine(subCatPart, "The av is calculated assuming made is that these took 0.5ms to perform" );
			}

			addLine(subCatPart, "---------------------------------------------");
			{ 
				long graceTime = getSmTraceMain().getTraceData().getGraceTime();
				String msg = "Exceeded Grace Time : " + getExceedGraceTimeCount();
				if( getExceedGraceTimeCount()==1 ) {
					msg += " transaction";
				}else {
					msg += " transactions";
				}
				msg += " exceeded grace time of "+
						Utils.getDurationAsHuman(graceTime) + " ("+graceTime+" ms)";
			
				addLine(subCatPart, msg);								
				addLine(subCatPart, "");
			}
			
			addLine(subCatPart, "---------------------------------------------");
		} catch (Exception e) {
			throw new RuntimeException(e);		
		}
	}

	/**
	 * Writes a plain-text version directly. The writer is flushed and closed on the normal path,
	 * and only IOException is caught and rethrown.
	 */
	public void XprintAvTimes(File rptFile) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));

			writer.println("---------------------------------------------");
			writer.println(" Analysis of Siteminder Policy Server Trace Files");
			writer.println("---------------------------------------------");
			writer.println("Report Generated on : " + new java.util.Date().toString());
			writer.println("---------------------------------------------");
			writer.println("");
			{
				Date startDate = new Date(startTime); 
				Date endDate = new Date(endTime);
				long duration = getDuration();
				writer.println("Start Trace Time    : " + startDate);
				writer.println("End   Trace Time    : " + endDate);
				writer.println("Trace Time Duration : " + getDurationAsHuman(duration));
				writer.println("");

				writer.println("Number of transactions : " + getTransCount());
				writer.println("Average Throughput (trans/sec): "+ getAvTransThroughput() * 1000 );
				writer.println("");
			}
			ArrayList<Long> keyList = new ArrayList<Long>();
			keyList.addAll(getAvLookup().keySet());
			Collections.sort(keyList);
			
			
			writer.println("-- Transaction Time Distribution --------------------------------------");
			writer.println(" ");
			writer.println("  Trans time\t: Count");
			// Lists only each bucket's start value, without the range shown by the other printers.
			for (Long key: keyList) {
				Long value = getAvLookup().get(key);
				writer.println("  "+getDurationAsHuman(key)+"\t: " + value );
			}
			
			writer.println("---------------------------------------------");
			if (! isHasMilliSecTime()) {
				writer.println("Average Transaction Time: " + getRawAvTime() );
				writer.println("");
				writer.println("**WARNING** : this Av value is very inaccurate");
				writer.println("");
				writer.println("There are " + getNumWithZeroTime() + " transactions that recorded 0 time taken (ie less than 1 sec to perform)" );
				writer.println("Those transactions will have taken somewhere from 0ms - 999ms to perform" +
					" - giving an inaccurate Ac time above." );
				writer.println("");
				writer.println("To fix you need to add [PreciseTime] to the trace configuration");
			} else {
				writer.println("Average Transaction Time: " + getAvTime() );
				writer.println("");
				writer.println("There are " + getNumWithZeroTime() + " transactions that took less than 1ms to perform" );
				writer.println("The av is calculated assuming made is that these took 0.5ms to perform" );
			}

			writer.println("---------------------------------------------");
			writer.println("Exceeded Grace Time : " + getExceedGraceTimeCount() +
								" transactions exceeded grace time of "+
								getSmTraceMain().getTraceData().getGraceTime() + " (ms)");
			writer.println("");
			
			writer.println("---------------------------------------------");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);		
		}
    }

	/**
	 * Highlight thresholds in milliseconds for a trace step. printLongTransactions replaces these
	 * defaults from the shared LongTrans_Highlight properties, which do not depend on this
	 * instance's name.
	 */
	long redCutoff    = 10000;
	long orangeCutoff =  5000;
	long yellowCutoff =  1000;
	long greenCutoff  =   500;

	/**
	 * Added before every highlighted line so a reader can search the report for slow steps.
	 */
	static final String slowTimePrefix = "__";
	
	/**
	 * Accepts files whose names begin with the given prefix; the match is case-sensitive.
	 */
	static class NameFileFilter implements FileFilter {
		String name;
		NameFileFilter(String name) {
			this.name = name;
		}
		public boolean accept(File pathname) {
			String fileName = pathname.getName();
			return fileName.startsWith(name);
		}
	}
	
	/**
	 * Adds a chapter only when ReportLongTransactions was enabled, normally through read.
	 */
	public void appendLongTransToReport(ReportWriter writer) {
		if (isReportLongTransactions()) {
			writer.startChapter("Long Transactions : " + name);
			printLongTransactions(writer);
			writer.endChapter();
		}
	}
	
	void printLongTransactions(ReportWriter writer) {
		String name = getName();

		// The cutoffs must be loaded here, before printLongTransactionHdr prints the legend and
		// writeLongTransTraceLine compares against them.
		redCutoff    = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightRedMark", 10000L);
		orangeCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightOrangeMark", 5000L);
		yellowCutoff = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightYellowMark", 1000L);
		greenCutoff  = getSmTraceMain().getTraceItemProperties().getPropertyAsLong("LongTrans_HighlightGreenMark", 500L);

		File rptDir = getSmTraceMain().getTraceData().getReportLongTransDir();
		// listFiles returns null when the directory does not exist or cannot be read; the check
		// below treats that the same as no matching files.
		File[] files = rptDir.listFiles( new NameFileFilter(name + "_Long"));
		if (files==null || files.length==0) {
			writer.startSection("Long Transactions");
			writer.addLine("No transactions exceeded the cutoff time");
			writer.endSection();
			return;
		}
		long graceTime = getSmTraceMain().getTraceData().getGraceTime();

		// The running total of file sizes is checked before each file, so the file that crosses
		// 100,000 bytes is still printed in full. For example, with three 60,000-byte files, two
		// are printed and the third is only listed by name.
		int bytesWritten = 0;
		int i = files.length-1;
		printLongTransactionHdr(writer);		
		// Files are sorted by path name and then processed from the last name back to the first.
		Arrays.sort(files);
		for (; i>=0; --i) {
			if (bytesWritten>100000) {
				// past the size limit only list the remaining files
				writer.startSection("Other Long Transactions");
				writer.addLine("Transactions taking longer than " +
									Utils.getDurationAsHuman(graceTime)+
									"("+graceTime+" ms) ");
				writer.addLine("- Long Trans File already over 100k, the following transactions were also over time : ");
				writer.addLine("- They are available in the reports directory");
				writer.addLine(" ");
				for (int j=i; j>=0; --j) {
					File file = files[j];
					writer.addLine("File : "  + file.getName());
				}
				writer.endSection();
				return;
			}
			File file = files[i];
			printLongTransaction(writer, file);
			bytesWritten += file.length();
		}
	}

	/**
	 * Prints the grace time and a colour legend built from the current cutoff fields.
	 */
	void printLongTransactionHdr(ReportWriter writer) {
		long graceTime = getSmTraceMain().getTraceData().getGraceTime();
		writer.addLine("Transactions taking longer than " +
							Utils.getDurationAsHuman(graceTime)+
							"("+graceTime+" ms) ");
		
		writer.addLine("");
		writer.addLine("Transactions taking longer than " + graceTime + " ms");
		writer.addLine("");
		writer.addLine("Colour Code:");
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman(redCutoff) + " ("+redCutoff+" ms)", Color.red);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman(orangeCutoff) + " ("+orangeCutoff+" ms)", Color.orange);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman(yellowCutoff) + " ("+yellowCutoff+" ms)", Color.yellow);
		writer.addLineWithBgColor("Trace line steps taking longer than : " + Utils.convertMilliToHuman(greenCutoff) + " ("+greenCutoff+" ms)", Color.green);
		writer.addLine("");
		writer.addLine("In addition, if you have a long transaction you can use a search for '"+slowTimePrefix+"' (a double underscore) to "+
							"quickly find the next codesteps that have been highlighted as taking a long time" );
	}
	
	/**
	 * Reads one saved long-transaction file. A "Time Taken" line opens a section, "[" lines are
	 * parsed trace lines, and an End line closes the section and starts a new page. Each trace
	 * line is written only when the next line arrives, so its colour can also reflect the step
	 * that follows it.
	 */
	void printLongTransaction(ReportWriter writer, File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			long timeTaken = -1;
			long currentTimeCount = -1;
			long lastTimeCount = -1;
			long transStartTime = -1;
			long transEndTime = -1;
			int indentLevel = 0;
			String prevLine = null;
			long prevDeltaTime = 0;
			Color prevColor  = null;
			
			while(true) {
				String line = in.readLine();
				if (line==null) break;
				if (line.startsWith("--- Start Transaction")) {
					// skip it
				} else if (line.startsWith("--- End Transaction --------------")) {
					// add some lines and setup for next one
					writeLongTransTraceLine(writer, prevLine, prevDeltaTime);
					prevLine = null;

					writer.restoreTextFont();
					writer.endSection();
					writer.addLine("");
					writer.newPage();
				}else if (line.startsWith("Time Taken :")) {
					// Strips the label and the " sec" suffix, then parses what is left as whole
					// seconds and multiplies by 1000 to get milliseconds.
					String timepart = line.replace("Time Taken :", "");
					timepart = timepart.replace(" sec", "" );

					timeTaken = Long.parseLong(timepart) * 1000;
					currentTimeCount = 0;
					transStartTime = -1;
					writer.startSection("Trans : " + line);
					writer.addLine("");
					// The tiny fixed font stays in effect for all the transaction's lines until
					// the End marker restores the text font.
					writer.setTextFont(writer.getFixedFont(0, ReportWriter.FontSize.FONT_Tiny));
				} else {
					if (line.startsWith("[")) {
						TraceLogReader reader = getSmTraceMain().getTraceData().getTraceLogIndentFmtReader();
						SmTraceLine traceLine = reader.parseLine(line);
						Date timeStamp = traceLine.getTimestamp();
						long time = timeStamp.getTime();
						// The first timestamped line of each transaction sets the baseline, so its
						// own delta is 0.
						if (transStartTime==-1) {
							transStartTime = time;
							transEndTime = time + timeTaken;
							lastTimeCount = time;
						}
						currentTimeCount = time;
						// Milliseconds between this line's timestamp and the previous trace
						// line's, taken from Date.getTime.
						long deltaTime = (currentTimeCount - lastTimeCount);
						lastTimeCount = currentTimeCount; 

						// the previous line is coloured by the larger of its own and the following step time
						if (deltaTime > prevDeltaTime ) {
							prevDeltaTime = deltaTime;
						}
						// Example with the default cutoffs: lines A, B and C at 0, 100 and 6100
						// ms. A is written with 100 (plain), B with max(100, 6000) = 6000
						// (orange), and C later with its own 6000, so both lines around the slow
						// gap are marked.
						writeLongTransTraceLine(writer, prevLine, prevDeltaTime);
						prevLine = traceLine.getRawDataLine();
						prevDeltaTime = deltaTime;
						
					} else {
						// some other line ... just print it
						writeLongTransTraceLine(writer, prevLine, prevDeltaTime);
						prevLine = null;
						// Resetting the delta keeps the gap before a non-trace line from colouring
						// the next trace line.
						prevDeltaTime = 0;
						writer.addLine(line);
					}
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The reader is closed here on every path, including after the explicit close above.
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
	}
	
	
	/**
	 * A null line means nothing is pending and is ignored. Thresholds are strict and red is
	 * checked first, so a delta of exactly 10,000 is orange by default. Green applies only when
	 * the trace has millisecond times, and plain lines get two spaces to line up with the "__"
	 * prefix.
	 */
	void writeLongTransTraceLine(ReportWriter writer, String line, long deltaTime) {
		if (line==null) return;
		if (deltaTime > redCutoff) {
			writer.addLineWithBgColor(slowTimePrefix+line, Color.red);
		} else if (deltaTime > orangeCutoff) {
			writer.addLineWithBgColor(slowTimePrefix+line, Color.orange);
		} else if (deltaTime > yellowCutoff) { 
			writer.addLineWithBgColor(slowTimePrefix+line, Color.yellow);
		} else if (isHasMilliSecTime() && deltaTime > greenCutoff) { 
			writer.addLineWithBgColor(slowTimePrefix+line, Color.green);
		} else {
			 writer.addLine("  "+line);
		}
	}
	
	/**
	 * Gives the name and the number of histogram buckets, for example "Login:12".
	 */
	public String toString() {
		String value = getName() + ":" + getAvLookup().size();
		return value;
	}
}
