/*
 * Generated factory for series rows. get filters a SeriesDataStmt on series_name, executes it, and
 * returns the last row the results yield, or null when none match. newStmt and newRow return
 * statement and row objects with this factory already set on them.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesDataFactory_Base extends RdbFactoryBase<SeriesData>
	{
	public SeriesDataFactory_Base()
		{
		super();
		}

	/**
	 * The cast assumes the factory was given a TraceDataDBConnection.
	 */
	public TraceDataDBConnection getConnection() {return (TraceDataDBConnection) getRdbConnection(); }


	public SeriesData get(String findSeriesName)
		{

		SeriesDataStmt newStmt = new SeriesDataStmt();
		newStmt.setFactory(this);

		newStmt.select(findSeriesName);


		Iterator<SeriesData> iter = newStmt.execute().iterator();

		SeriesData row = null;
		while (iter.hasNext())
			{
			row = iter.next();
			}

		return(row);

		}

	public SeriesDataStmt newStmt()
		{
		SeriesDataStmt newStmt = new SeriesDataStmt();
		newStmt.setFactory(this);
		return (newStmt);
		}

	public SeriesData newRow()
		{
		SeriesData newObj = new SeriesData();
		newObj.setFactory(this);
    return(newObj);
		}
	}
