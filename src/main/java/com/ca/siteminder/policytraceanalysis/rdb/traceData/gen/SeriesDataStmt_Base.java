/*
 * Builds queries over series rows by recording a series_name condition or sort key through the
 * inherited addWhere and addOrderBy. Each call is identified by the ordinal of
 * SeriesData_Base.Field.seriesName.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesDataStmt_Base extends RdbStmtBase<SeriesData>
	{

	public TraceDataDBConnection getConnection() { return ((TraceDataDBConnection) factory.getRdbConnection()) ; }

	public SeriesDataStmt_Base() { super(); }

	/**
	 * This is the lookup the factory's get uses, and it adds the same condition as
	 * whereSeriesName.
	 */
	public void select(String findSeriesName)
		{
		addWhere(SeriesData_Base.Field.seriesName.ordinal(), findSeriesName);
		}



	public void whereSeriesName(String newValue) { addWhere(SeriesData_Base.Field.seriesName.ordinal(), newValue); }

	public void whereSeriesName(String newValue, String compareOperator) { addWhere(SeriesData_Base.Field.seriesName.ordinal(), newValue, compareOperator); }



	public void orderBySeriesName() { addOrderBy(SeriesData_Base.Field.seriesName.ordinal()); }
	/**
	 * Differs from orderBySeriesName only by the extra argument 1 passed to addOrderBy.
	 */
	public void orderBySeriesNameDesc() { addOrderBy(SeriesData_Base.Field.seriesName.ordinal(),1); }


	}
