/*
 * Generated factory for count-step rows, bound to the connection it inherits from RdbFactoryBase.
 * get builds a SeriesDataCountStepStmt filtered on both key columns, executes it and returns one
 * row or null. newStmt and newRow return objects already linked back to this factory, and those
 * objects reach the connection through it.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesDataCountStepFactory_Base extends RdbFactoryBase<SeriesDataCountStep>
	{
	public SeriesDataCountStepFactory_Base()
		{
		super();
		}

	public TraceDataDBConnection getConnection() {return (TraceDataDBConnection) getRdbConnection(); }


	public SeriesDataCountStep get(String findSeriesName, long findTimeTick)
		{

		SeriesDataCountStepStmt newStmt = new SeriesDataCountStepStmt();
		newStmt.setFactory(this);

		newStmt.select(findSeriesName, findTimeTick);


		Iterator<SeriesDataCountStep> iter = newStmt.execute().iterator();

		SeriesDataCountStep row = null;
		// Keeps the last row the iterator yields. The (series_name, time_tick) primary key allows
		// at most one match, and no match leaves row null.
		while (iter.hasNext())
			{
			row = iter.next();
			}

		return(row);

		}

	public SeriesDataCountStepStmt newStmt()
		{
		SeriesDataCountStepStmt newStmt = new SeriesDataCountStepStmt();
		newStmt.setFactory(this);
		return (newStmt);
		}

	public SeriesDataCountStep newRow()
		{
		SeriesDataCountStep newObj = new SeriesDataCountStep();
		newObj.setFactory(this);
    return(newObj);
		}
	}
