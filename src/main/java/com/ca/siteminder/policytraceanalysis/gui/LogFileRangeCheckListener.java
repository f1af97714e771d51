/*
 * Adds the trace's start and end time to the message collector and picks a graph step size from
 * that span. addTraceTimeRange must be called before getTraceTimeLength, isGraphStepOk or
 * getRecommendedStepTime, since all three read both dates. getRecommendedStepTime divides the span
 * by the 2000-point limit and rounds down to whole seconds, minutes, hours or days. isGraphStepOk
 * accepts that recommended value or any step that gives no more than 2000 points.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

import java.util.Date;

public class LogFileRangeCheckListener extends AttributeCheckListener implements TraceLogReader.CheckTraceFileRangeEventListener {

    // ==================================================================================
    // date range check
    // ==================================================================================
    
    Date traceStartTime = null;
    Date traceEndTime = null;
    
    public void addTraceTimeRange(Date startTime, Date endTime) {
        traceStartTime = startTime;
        traceEndTime = endTime;
    }
    
    // ==================================================================================
    
    public Date getTraceStartTime() {
        return traceStartTime;
    }
    
    // ==================================================================================
    
    public Date getTraceEndTime() {
        return traceEndTime;
    }
    
    // ==================================================================================
    
    public long getTraceTimeLength() {
        // Throws NullPointerException if either date has not been set through addTraceTimeRange.
        long totalTraceTime = traceEndTime.getTime() - traceStartTime.getTime();
        return totalTraceTime;
    }
    
    // ==================================================================================
    
    final long TIME_1Sec_ms = 1000L;
    final long TIME_10Sec_ms = 10000L;
    final long TIME_1Min_ms = 60000L;
    final long TIME_10Min_ms = 600000L;
    final long TIME_30Min_ms = 1800000L;
    final long TIME_1Hr_ms = 3600000L;
    final long TIME_2Hr_ms = 7200000L;
    final long TIME_3Hr_ms = 10800000L;

    public long getMaxGraphPoints() {
        return 2000L;
    }
    
    // ==================================================================================
    // step time in ms
    
    public boolean isGraphStepOk(long graphStepTime) {
        // The recommended step is accepted even when it yields more than 2000 points: a 2-hour
        // span of 7,200,000 ms gives a 3000 ms step and 2400 points.
        if (graphStepTime == getRecommendedStepTime()) {
            return true;
        }
        
        // A step of 0 throws ArithmeticException from the long division.
        long numSteps =   getTraceTimeLength() / graphStepTime;
       
        if (numSteps > getMaxGraphPoints()) {
            return false;
        }
        return true;
    }
    
    // ==================================================================================
    // step time in ms

    public long getRecommendedStepTime() {
        
        // Trace for a 2-hour span: 7,200,000 / 2000 = 3600 ms, which becomes 3 s and returns 3000.
        // A 10-day span gives 432,000 ms, then 432 s and 7 min, returning 420,000.
        long guessStepTime = getTraceTimeLength() / getMaxGraphPoints();
        long time = guessStepTime;
        
        // Spans under 2,000,000 ms round up to a floor step of one second.
        if (time < TIME_1Sec_ms) {
            return TIME_1Sec_ms;
        }
        
        //------------------------------------------------
        // now at least seconds
        //------------------------------------------------
        
        time = time / TIME_1Sec_ms;
        if (time < 60L) {
            return (time * TIME_1Sec_ms);
        }

        //------------------------------------------------
        // now at least minutes
        //------------------------------------------------
        
        time = time / 60L;
        if (time < 60L) {
            return (time * TIME_1Min_ms);             
        }

        long timehr = time / 60L;
        long timemin = time % 60L;
        
        //------------------------------------------------
        // now at least hours
        //------------------------------------------------
        
        time = time / 60L;
        // Spans under 2000 days end here; for example 1000 days gives 43,200,000 ms per point,
        // which is 12 hours.
        if (time < 24L) {
            return (time * TIME_1Hr_ms);             
        }
        
        long timeday = time / 24L;
        timehr = time % 24L;
        
        // Only spans of 2000 days or more reach here; the result is a whole number of days in
        // milliseconds.
        return (timeday * 24L * TIME_1Hr_ms);             
   }
    
    /**
     * Rounds span/2000 to the nearest multiple of the power of ten one below its magnitude. For
     * 7,200,000 ms the guess is 3600, the loop stops at factor 1000, and (3600 + 500) / 1000 *
     * 1000 = 4000. A guess of 7 rounds to 10.
     */
    long XgetRecomendedStepTime(long traceTimeLength) {
        
        long guessStepTime = traceTimeLength / 2000L;
        long factor = 10L;
        while (true) {
            long newFactor = factor * 10L;
            if (guessStepTime < newFactor) {
                long workValue = guessStepTime + (factor / 2L);
                workValue = (workValue / factor) * factor;
                return workValue;
            } 
            factor = newFactor;
        }
   }
}
