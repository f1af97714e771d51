/*
 * Concrete factory for count-step rows; lookups, statements and new rows come from
 * SeriesDataCountStepFactory_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStepFactory_Base;

public class SeriesDataCountStepFactory extends SeriesDataCountStepFactory_Base
    {
    }
