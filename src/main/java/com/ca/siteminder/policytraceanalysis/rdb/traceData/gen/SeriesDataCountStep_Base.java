/*
 * Holds one row of SERIES_DATA_COUNT_STEP in two maps keyed by the Field enum: fieldValues for
 * current values and origFieldValues for the values last loaded. Rows are filled by
 * setFromResultSet or setFromObjectArray, and both then snapshot the values as originals. The
 * typed setters call changingColumn before storing a value, and the inherited update logic can
 * compare current values against the originals through hasFieldChanged and the integer-indexed
 * accessors. The Field enum fixes column order, SQL names, key roles and Java types, and every
 * integer field number used here is an ordinal into it.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

public abstract class SeriesDataCountStep_Base  extends RdbUpdatableRowBase
	{
	static final String CONST_TableName = "SERIES_DATA_COUNT_STEP";
	/**
	 * Column list and FROM clause of a query, selecting all columns with *. setFromResultSet reads
	 * columns by position, so it relies on the table's column order matching the Field enum.
	 */
	static final String CONST_SelectHeader = " * from " + CONST_TableName;

	public String getTableName() { return(CONST_TableName); }
	public String getSelectHeader() { return(CONST_SelectHeader); }
	/**
	 * Returns six, taken from the enum so the count follows any added Field.
	 */
	public int getNumFields() { return(Field.values().length); }
	public Class getFieldClass(int fieldNum) { return(Field.values()[fieldNum].getFieldClass()); }
	public String getFieldDesc(int fieldNum) { return(Field.values()[fieldNum].getFieldDesc()); }
	public TraceDataDBConnection getConnection() { return ((TraceDataDBConnection) factory.getRdbConnection()); }

	public enum Field
		{
		/**
		 * The two FTYPE_PrimaryKey entries mirror the table's (series_name, time_tick) primary
		 * key.
		 */
		seriesName(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_String, String.class, "series_name"),
		timeTick(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_long, long.class, "time_tick"),
		value(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class, "value"),
		maxValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class, "max_value"),
		minValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class, "min_value"),
		avValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class, "av_value");
		/**
		 * The constructor leaves fieldTitle null, so getFieldDesc returns the constant's name, for
		 * example "maxValue" rather than the SQL name "max_value".
		 */
		String fieldTitle = null;

		public String getFieldDesc() { if (fieldTitle != null) { return(fieldTitle); } return(this.toString()); }

		Class fieldClass;
		public Class getFieldClass() { return(fieldClass); }

		DataRow.FieldKeyType fieldKeyType;
		public DataRow.FieldKeyType getFieldKeyType() { return(fieldKeyType); }
		DataRow.FieldDataType fieldDataType;
		public DataRow.FieldDataType getFieldDataType() { return(fieldDataType); }
		String sqlName;
	  public String getSqlName() { return(sqlName); }

		Field(DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName)
			{ this.fieldClass = fieldClass; this.fieldKeyType = fieldKeyType; this.fieldDataType = fieldDataType; this.sqlName = sqlName; }
		};

	/**
	 * Current values. A Field that has never been loaded or set is absent and reads as null.
	 */
	HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
	HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

	public SeriesDataCountStep_Base()
		{
		super();
		}




  public String getSeriesName() { return((String) fieldValues.get(Field.seriesName)); }

  public void setSeriesName(String newValue)
    {
    // The setter changes only fieldValues. origFieldValues keeps the loaded value, so
    // hasFieldChanged can report the difference until setOriginalFields runs again.
    changingColumn(Field.seriesName.ordinal());
    fieldValues.put(Field.seriesName, (newValue));
    }


  /**
   * Unboxes the stored Long, so calling this before timeTick is loaded or set throws
   * NullPointerException. The other primitive getters behave the same way.
   */
  public long getTimeTick() { return((Long) fieldValues.get(Field.timeTick)); }

  public void setTimeTick(long newValue)
    {
    changingColumn(Field.timeTick.ordinal());
    fieldValues.put(Field.timeTick, (newValue));
    }


  public long getValue() { return((Long) fieldValues.get(Field.value)); }

  public void setValue(long newValue)
    {
    changingColumn(Field.value.ordinal());
    fieldValues.put(Field.value, (newValue));
    }


  public long getMaxValue() { return((Long) fieldValues.get(Field.maxValue)); }

  public void setMaxValue(long newValue)
    {
    changingColumn(Field.maxValue.ordinal());
    fieldValues.put(Field.maxValue, (newValue));
    }


  public long getMinValue() { return((Long) fieldValues.get(Field.minValue)); }

  public void setMinValue(long newValue)
    {
    changingColumn(Field.minValue.ordinal());
    fieldValues.put(Field.minValue, (newValue));
    }


  public double getAvValue() { return((Double) fieldValues.get(Field.avValue)); }

  public void setAvValue(double newValue)
    {
    changingColumn(Field.avValue.ordinal());
    fieldValues.put(Field.avValue, (newValue));
    }



	/**
	 * Expects at least six elements in Field order, already boxed as String, Long, Long, Long,
	 * Long, Double. A shorter list throws IndexOutOfBoundsException, and a wrong type shows up
	 * only later as a ClassCastException in a getter.
	 */
	public void setFromObjectArray(ArrayList<Object> inData)
		{
		fieldValues.put(Field.seriesName, (inData.get(0)));
		fieldValues.put(Field.timeTick, (inData.get(1)));
		fieldValues.put(Field.value, (inData.get(2)));
		fieldValues.put(Field.maxValue, (inData.get(3)));
		fieldValues.put(Field.minValue, (inData.get(4)));
		fieldValues.put(Field.avValue, (inData.get(5)));

		setOriginalFields();
		}

	public void setFromResultSet(ResultSet row) throws SQLException
    {
    // Reads columns by position 1 to 6, matching the Field order. getLong and getDouble turn SQL
    // NULL into 0, so a null value column loads as 0 and a null av_value as 0.0, while getString
    // yields null.
    fieldValues.put(Field.seriesName, row.getString(1));
    fieldValues.put(Field.timeTick, row.getLong(2));
    fieldValues.put(Field.value, row.getLong(3));
    fieldValues.put(Field.maxValue, row.getLong(4));
    fieldValues.put(Field.minValue, row.getLong(5));
    fieldValues.put(Field.avValue, row.getDouble(6));

    setOriginalFields();
    }


	public void setOriginalFields()
		{
		// Copies the current values over the originals, so both maps hold the same value for every
		// loaded column. Keys missing from fieldValues keep any earlier original.
		origFieldValues.putAll(fieldValues);
		setNewData(false);
		}

	public void restoreFromOriginalFieldValues()
		{
		// Clearing first removes fields that were set after the snapshot but had no original,
		// leaving an exact copy of origFieldValues.
		fieldValues.clear();
		fieldValues.putAll(origFieldValues);
		}



	public Object getFieldValue(int fieldNum) { Field field = Field.values()[fieldNum]; return(fieldValues.get(field)); }
	public Object getOriginalFieldValue(int fieldNum) { Field field = Field.values()[fieldNum]; return(origFieldValues.get(field)); }
	/**
	 * Unlike the typed setters, this skips changingColumn and stores obj without any type check.
	 * An out-of-range fieldNum throws ArrayIndexOutOfBoundsException.
	 */
	public void setFieldValue(int fieldNum, Object obj) { Field field = Field.values()[fieldNum]; fieldValues.put(field, obj); }
	public DataRow.FieldKeyType getFieldKeyType(int fieldNum) { Field field = Field.values()[fieldNum]; return(field.getFieldKeyType()); }
	public DataRow.FieldDataType getFieldDataType(int fieldNum) { Field field = Field.values()[fieldNum]; return(field.getFieldDataType()); }


	/**
	 * Throws NullPointerException when the value is absent, for example a series_name that was SQL
	 * NULL when loaded through getString.
	 */
	public String getFieldValueAsString(int fieldNum) { return(getFieldValue(fieldNum).toString()); }

	public String getOriginalFieldValueAsString(int fieldNum) { return(getOriginalFieldValue(fieldNum).toString()); }

	public boolean hasFieldChanged(int fieldNum)
		{
		// Compares the current value against the snapshot from the last setOriginalFields, using
		// the equality rules of the inherited areFieldsEqual.
		return(!areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum)));
		}

	/**
	 * Returns the Java constant name, such as timeTick, while getFieldSqlName returns the column
	 * name time_tick used in SQL.
	 */
	public String getFieldName(int fieldNum) { Field field = Field.values()[fieldNum]; return(field.name()); }
	public String getFieldSqlName(int fieldNum) { Field field = Field.values()[fieldNum]; return(field.getSqlName()); }

	}
