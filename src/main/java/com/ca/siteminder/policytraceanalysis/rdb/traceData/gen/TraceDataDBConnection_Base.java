/*
 * Builds the series-data factory and the series-data count-step factory once for each connection
 * and binds both to it. Callers get the same two instances through the getters.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataFactory;

import rennovel.dbgen.rdb.RdbConnection;

public abstract class TraceDataDBConnection_Base extends RdbConnection {

  SeriesDataFactory seriesDataFactory = null;
  SeriesDataCountStepFactory seriesDataCountStepFactory = null;

  public TraceDataDBConnection_Base() {

    seriesDataFactory = new SeriesDataFactory();
    // Each factory is handed this connection before any subclass constructor body runs.
    seriesDataFactory.setRdbConnection(this);
        
    seriesDataCountStepFactory = new SeriesDataCountStepFactory();
    seriesDataCountStepFactory.setRdbConnection(this);
  }

  public SeriesDataFactory getSeriesDataFactory() {
    return seriesDataFactory;
  }

  public SeriesDataCountStepFactory getSeriesDataCountStepFactory() {
    return seriesDataCountStepFactory;
  }

}
