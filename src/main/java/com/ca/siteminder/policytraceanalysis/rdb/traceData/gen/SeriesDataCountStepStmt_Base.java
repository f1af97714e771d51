/*
 * Builds queries over count-step rows by recording conditions and sort keys through the inherited
 * addWhere and addOrderBy. Each call is keyed by the ordinal of a SeriesDataCountStep_Base.Field
 * constant. The factory's newStmt returns the statement with its factory already set, and
 * getConnection depends on that; callers then add conditions and orderings and execute it. The
 * ordinal is the column's position in the Field enum, so reordering that enum changes which column
 * every helper here refers to.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesDataCountStepStmt_Base extends RdbStmtBase<SeriesDataCountStep>
    {

	/**
	 * Reads the connection through the factory set by setFactory and casts it to
	 * TraceDataDBConnection.
	 */
	public TraceDataDBConnection getConnection() { return ((TraceDataDBConnection) factory.getRdbConnection()) ; }

	public SeriesDataCountStepStmt_Base() { super(); }

	/**
	 * Adds conditions on both primary-key columns; this is the lookup the factory's get uses to
	 * fetch a single row.
	 */
	public void select(String findSeriesName, long findTimeTick)
		{
		// Ordinals 0 and 1 are the key columns series_name and time_tick.
		addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), findSeriesName);
		addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), findTimeTick);
		}



	public void whereSeriesName(String newValue) { addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), newValue); }

	/**
	 * The two-argument forms pass a compareOperator string to addWhere along with the value. The
	 * one-argument forms leave the comparison to addWhere's default.
	 */
	public void whereSeriesName(String newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), newValue, compareOperator); }

	public void whereTimeTick(long newValue) { addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), newValue); }

	public void whereTimeTick(long newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), newValue, compareOperator); }

	public void whereValue(long newValue) { addWhere(SeriesDataCountStep_Base.Field.value.ordinal(), newValue); }

	public void whereValue(long newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.value.ordinal(), newValue, compareOperator); }

	public void whereMaxValue(long newValue) { addWhere(SeriesDataCountStep_Base.Field.maxValue.ordinal(), newValue); }

	public void whereMaxValue(long newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.maxValue.ordinal(), newValue, compareOperator); }

	public void whereMinValue(long newValue) { addWhere(SeriesDataCountStep_Base.Field.minValue.ordinal(), newValue); }

	public void whereMinValue(long newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.minValue.ordinal(), newValue, compareOperator); }

	public void whereAvValue(double newValue) { addWhere(SeriesDataCountStep_Base.Field.avValue.ordinal(), newValue); }

	public void whereAvValue(double newValue, String compareOperator) { addWhere(SeriesDataCountStep_Base.Field.avValue.ordinal(), newValue, compareOperator); }



	public void orderBySeriesName() { addOrderBy(SeriesDataCountStep_Base.Field.seriesName.ordinal()); }
	/**
	 * Each Desc variant differs from its plain twin only by passing 1 as the second addOrderBy
	 * argument.
	 */
	public void orderBySeriesNameDesc() { addOrderBy(SeriesDataCountStep_Base.Field.seriesName.ordinal(),1); }
	public void orderByTimeTick() { addOrderBy(SeriesDataCountStep_Base.Field.timeTick.ordinal()); }
	public void orderByTimeTickDesc() { addOrderBy(SeriesDataCountStep_Base.Field.timeTick.ordinal(),1); }
	public void orderByValue() { addOrderBy(SeriesDataCountStep_Base.Field.value.ordinal()); }
	public void orderByValueDesc() { addOrderBy(SeriesDataCountStep_Base.Field.value.ordinal(),1); }
	public void orderByMaxValue() { addOrderBy(SeriesDataCountStep_Base.Field.maxValue.ordinal()); }
	public void orderByMaxValueDesc() { addOrderBy(SeriesDataCountStep_Base.Field.maxValue.ordinal(),1); }
	public void orderByMinValue() { addOrderBy(SeriesDataCountStep_Base.Field.minValue.ordinal()); }
	public void orderByMinValueDesc() { addOrderBy(SeriesDataCountStep_Base.Field.minValue.ordinal(),1); }
	public void orderByAvValue() { addOrderBy(SeriesDataCountStep_Base.Field.avValue.ordinal()); }
	public void orderByAvValueDesc() { addOrderBy(SeriesDataCountStep_Base.Field.avValue.ordinal(),1); }



    }
