package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.Serializable;
import java.util.Date;

/**
 * Helper class holding the report data of one time scale interval.
 */
class AvTimeStepData implements Serializable {
    Date timeTickLabel;
    long value;
    long maxValue;
    long minValue;
    double avValue;

    @Override
    public String toString() {
        // The tick label is left out of the text, so output looks like [val:3, max:9, min:1,
        // av:4.5].
        String desc = "[";
        desc += "val:" + value;
        desc += ", max:" + maxValue;
        desc += ", min:" + minValue;
        desc += ", av:" + avValue;
        desc += "]";
        return desc;
    }
}
