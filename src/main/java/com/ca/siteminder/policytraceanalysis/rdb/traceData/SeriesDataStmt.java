/*
 * Concrete query builder for series rows; its helpers come from SeriesDataStmt_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataStmt_Base;

public class SeriesDataStmt extends SeriesDataStmt_Base
    {

    }
