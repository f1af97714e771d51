/*
 * Row type for series records; all behaviour comes from SeriesData_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesData_Base;

public class SeriesData extends SeriesData_Base
    {

    }
