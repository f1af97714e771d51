/*
 * Concrete query builder for count-step rows; its where and order-by helpers come from
 * SeriesDataCountStepStmt_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStepStmt_Base;

public class SeriesDataCountStepStmt extends SeriesDataCountStepStmt_Base
    {

    }
