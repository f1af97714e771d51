/*
 * Row object for SERIES_DATA_COUNT_STEP; all field handling is inherited from
 * SeriesDataCountStep_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStep_Base;

public class SeriesDataCountStep extends SeriesDataCountStep_Base
    {

    }
