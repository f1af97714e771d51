/*
 * Holds one field value from a trace line and reports whether it has changed. It classifies the
 * value by matching it against fixed regular expressions or against known message prefixes and
 * suffixes. The patterns are static and compiled once, so every instance shares them.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.util.regex.Pattern;

class SmTraceLineField {

    /**
     * Apart from dataFieldPattern, each pattern is anchored with ^ and $, so the find() calls
     * below succeed only when the whole value matches. For example, "12/31/2020" is a date field
     * but "on 12/31/2020" is not.
     */
    static Pattern dateFieldPattern = Pattern.compile("^\\d{2}/\\d{2}/\\d{4}$");
    static Pattern numFieldPattern = Pattern.compile("^\\d+$");
    static Pattern timeFieldPattern = Pattern.compile("^\\d{2}:\\d{2}:\\d{2}$");
    static Pattern preciseTimeFieldPattern = Pattern.compile("^\\d{2}:\\d{2}:\\d{2}\\.\\d{3}$");
    /**
     * The groups capture the two-digit hours, minutes and seconds and the six-digit fraction, e.g.
     * "00:01:02.345678" gives 00, 01, 02 and 345678; unlike executionTimeFieldPattern it accepts
     * any hour.
     */
    static Pattern executionTimeReadPattern = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{6})$");
    /**
     * Only values whose hour part is 00 count as execution times, so "01:00:00.000000" is
     * rejected.
     */
    static Pattern executionTimeFieldPattern = Pattern.compile("^00:\\d{2}:\\d{2}\\.\\d{6}$");
    static Pattern srcLineFieldPattern = Pattern.compile("^\\w+\\.cpp:\\d+$");
    static Pattern functionFieldPattern = Pattern.compile("^\\w+\\::\\w+$");
    static Pattern queryFieldPattern = Pattern.compile("^select .* from .* where .*$");
    static Pattern transactionIdFieldPattern = Pattern.compile("^\\w{8}-\\w{8}-\\w{8}-\\w{8}-\\w{8}-\\w{3}$");  

    /**
     * setValue sets this when the value differs and never clears it there; only setValueChanged
     * can reset it to false.
     */
    boolean valueChanged = false;

    SmTraceLineField(String value) {
        this.value = value;
    }

    /**
     * Returns the flag it was given, so the call can be used directly inside a condition.
     */
    public boolean setValueChanged(boolean valueChanged) {
        this.valueChanged = valueChanged;
        return valueChanged;
    }

    public boolean isValueChanged() {
        return valueChanged;
    }

    /**
     * Every isXxx check dereferences value, so a field built with null throws NullPointerException
     * from them.
     */
    String value = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Only a replacement that Utils.equalsWithNull reports as unequal raises the flag; setting
        // the same value again leaves the flag as it was.
        if (!Utils.equalsWithNull(this.value, value)) {
            valueChanged = true;
        }
        this.value = value;
    }

    public boolean isDateField() {
        return dateFieldPattern.matcher(value).find();
    }

    public boolean isNumField() {
        return numFieldPattern.matcher(value).find();
    }

    public boolean isTimeField() {
        return timeFieldPattern.matcher(value).find();
    }

    public boolean isPreciseTimeField() {
        return preciseTimeFieldPattern.matcher(value).find();
    }

    public boolean isExecutionTimeField() {
        return executionTimeFieldPattern.matcher(value).find();
    }

    public boolean isTransactionIdField() {
        return transactionIdFieldPattern.matcher(value).find();
    }

    public boolean isSrcFileField() {
        return srcLineFieldPattern.matcher(value).find();
    }

    public boolean isFunctionField() {
        return functionFieldPattern.matcher(value).find();
    }

    public boolean isQueryField() {
        // Lower-casing first lets a mixed-case statement such as "SELECT id FROM t WHERE x=1"
        // match the lower-case pattern.
        String newValue = value.toLowerCase();
        return queryFieldPattern.matcher(newValue).find();
    }

    /**
     * Not anchored, so the connection-pool summary is found anywhere in the value; its six counts
     * are captured as groups, but only the match result is used here.
     */
    static Pattern dataFieldPattern = Pattern.compile("(\\d+) connections, (\\d+) active with (\\d+) sessions, (\\d+) available, (\\d+) hung, (\\d+) starting.");

    public boolean isDataField() {
        return dataFieldPattern.matcher(value).find();
    }

    public boolean isMessageField() {
        // Returns true at the first known text that matches. Most tests are prefixes, while "end
        // new request.", "Service redirecting", "Service sending" and "Redirecting the use to" are
        // tested as suffixes.
        if (value.startsWith("Enter function")) {
            return true;
        } else if (value.startsWith("Enqueuing a")) {
            return true;
        } else if (value.startsWith("Dequeuing a")) {
            return true;
        } else if (value.startsWith("Leave function")) {
            return true;
        } else if (value.startsWith("Retrieve an object from the object cache.")) {
            return true;
        } else if (value.startsWith("Unlock an object from the object cache.")) {
            return true;
        } else if (value.startsWith("Lock object in the object cache.")) {
            return true;
        } else if (value.startsWith("Start new request")) {
            return true;
        } else if (value.endsWith("end new request.")) {
            return true;
        } else if (value.startsWith("Resolved METHOD: 'GET'")) {
            return true;
        } else if (value.startsWith("Processed SMSESSION cookie.")) {
            return true;
        } else if (value.startsWith("Service received")) {
            return true;
        } else if (value.endsWith("Service redirecting")) {
            return true;
        } else if (value.endsWith("Service sending")) {
            return true;
        } else if (value.endsWith("Redirecting the use to")) {
            return true;
        }
        return false;
    }
}
