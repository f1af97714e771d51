package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.lowagie.text.Chapter;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;

/**
 * Interface for a class that calculates average transaction time
 */
public interface AvTransTimeCalculator extends SmTraceMainChild {

    /**
     * specify the name of this analyzer.
     */
    String getName();


    /**
     * Specify if you want a log of the long transactions
     */
    void setReportLongTransactions(boolean reportLongTransactions);

    /**
     * Check if the analyzer reports on transactions time duration exceeds a given limit.
     */
    boolean isReportLongTransactions();

    // -------------------------------------------------------------------------
    // Public methods.
    // -------------------------------------------------------------------------


    /**
     * Reorder fields ( move component to the front) for long transaction report
     */
    boolean isReorderFieldsLongTransReport();

    void setReorderFieldsLongTransReport(boolean reorderFieldsLongTransReport);

    /**
     * The indentation flags are independent booleans. This interface sets no rule linking them to
     * each other or to the reorder flag.
     */
    boolean isIndentLongTransReport();

    void setIndentLongTransReport(boolean indentLongTransReport);

    boolean isIndentOnEnterLeave();

    void setIndentOnEnterLeave(boolean indentOnEnterLeave);

    boolean isIndentOnStartReturn();

    void setIndentOnStartReturn(boolean indentOnStartReturn);

    /**
     * Is used to ask if an analyzer should report or not.
     */
    boolean isReportEnabled();

    /**
     * Set if the report should be enabled.
     */
    void setIsReportEnabled(boolean isEnabled);

    /**
     * Read the settings for the analyzer.
     */
    void read(RuntimeProperties trcProps);

    /**
     * Check for new intial entry and new final entry.
     */
    void checkStartEndTimes(long usedTime);


    boolean isHasMilliSecTime();

    void setHasMilliSecTime(boolean hasMilliSecTime);


    /**
     * Will reset all time dependent values.
     */
    void reset();

    /**
     * Will create a clone of this, with the same values, but not a copy.
     */
    AvTransTimeCalculator createClone();

    /**
     * Will add the values of this to the values of the given transTimeCalc.
     */
    void add(AvTransTimeCalculator otherTransTimeCalc);

    /**
     * Will subtract the values of this from the values of the given transTimeCalc.
     */
    void subtract(AvTransTimeCalculator other);

    /**
     * Returns the duration in microseconds
     */
    long getDuration();


    /**
     * this method will return zero if no transactions exist.
     */
    long getStartTime();

    void setStartTime(long value);


    /**
     * this method will return zero if no transactions exist.
     */
    long getEndTime();

    void setEndTime(long value);

    /**
     * Specify the number of transactions recognized.
     */
    long getTransCount();

    /**
     * Each count has its own setter, so nothing here keeps the aborted, failed, success and not
     * completed counts summing to the transaction count.
     */
    void setTransCount(long value);


    /**
     * Specify the number of aborted transactions recognized.
     */
    long getAbortedTransCount();

    void setAbortedTransCount(long value);

    /**
     * Get the number of transactions that failed.
     */
    long getFailedTransCount();

    void setFailedTransCount(long value);

    /**
     * Specify the number of transactions of success recognized.
     */
    long getSuccessTransCount();

    void setSuccessTransCount(long value);

    /**
     * Specify the number of transactions that were not completed.
     */
    long getNotCompletedTransCount();

    void setNotCompletedTransCount(long value);

    long getNumWithZeroTime();

    void setNumWithZeroTime(long value);

    /**
     * This count is an int, unlike the long counters, and it has no setter. It can only grow
     * through incExceedGraceTimeCount.
     */
    int getExceedGraceTimeCount();

    void incExceedGraceTimeCount();

    /**
     * Add an aborted transaction.
     */
    void addAbortedTransTime(long transTimeInMicroSecond);

    /**
     * Add an not completed transaction.
     */
    void addNotCompletedTransTime(long transTimeInMicroSecond);

    /**
     * Add an successfull transaction.
     */
    void addSuccessTransTime(long transTimeInMicroSecond);

    /**
     * Add an failed transaction.
     */
    void addFailedTransTime(long transTimeInMicroSecond);

    /**
     * Add a transaction.
     */
    void addTransTime(long transTimeInMicroSecond);


    /**
     * Add the time stamp to the " success " average Transaction calculator.
     */
    void addSuccessTransTimeMicroSec(long usedTimeInMicroSecond);

    /**
     * Add the time stamp to the " failed " average Transaction calculator.
     */
    void addFailedTransTimeMicroSec(long usedTimeInMicroSecond);

    /**
     * Add a transaction.
     */
    void addTransTimeMicroSec(long transTimeInMicroSecond);


    // -------------------------------------------------------------------------
    // Print methods.
    // -------------------------------------------------------------------------

    /**
     * Get the current average transaction times that have been recognized during the program run.
     */
    ReturnValue getCurrentValue();


    /**
     * Calculate the av trans time.
     */
    long getAvTimeAsLongInMilli();

    /**
     * Format the given transaction time for humans.
     */
    String getDurationAsHuman(long transTimeMicroSec);


    /**
     * Print the average transaction times that have been recognized during the program run to a pdf.
     */
    void printAvTimes(PdfWriter writer, Chapter pdfChapter);

    /**
     * Overload of the PDF variant that writes the text report to the given file instead of a PDF
     * chapter.
     */
    void printAvTimes(File rptFile);

    /**
     * Make sure the key with file prefix.
     */
    String buildChartKey(String keyPart);


    /**
     * Check if the calculator has any data for this run.
     */
    boolean hasSomeData();

    /**
     * Paired with isPrintFailedSubGraph, so the success and failed graphs can be switched on and
     * off separately.
     */
    boolean isPrintSuccessSubGraph();

    boolean isPrintFailedSubGraph();

    void appendToReport(ReportWriter report);

    /**
     * Print Average Transaction times to the report
     */
    void printAvTimesSummaryOrNote(ReportWriter report);

    void printAvTimesSummary(ReportWriter report);

    /**
     * printAvTimesOrNote and printAvTimesSummaryOrNote are separate entry points from printAvTimes
     * and printAvTimesSummary, and callers pick one of each pair.
     */
    void printAvTimesOrNote(ReportWriter report);

    void printAvTimes(ReportWriter report);

    void appendLongTransToReport(ReportWriter report);

    /**
     * Result holder for getCurrentValue. All three fields are in milliseconds, while getDuration
     * and the add methods take microseconds. The fields are package-private, so only code in this
     * package can fill them.
     */
    static class ReturnValue {
        long avTimeInMs;
        long minTimeInMs;
        long maxTimeInMs;

        public long getAvTimeInMs() {
            return avTimeInMs;
        }

        public long getMinTimeInMs() {
            return minTimeInMs;
        }

        public long getMaxTimeInMs() {
            return maxTimeInMs;
        }

    }
}
