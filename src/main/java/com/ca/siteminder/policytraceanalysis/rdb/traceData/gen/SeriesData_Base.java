/*
 * Represents one row of the SERIES_DATA table, whose only column is the string primary key
 * series_name. The Field enum holds each column's key type, data type, Java class and SQL name.
 * The index-based accessors turn a field number into a Field through Field.values(), so a field
 * number is the constant's ordinal. Current values live in fieldValues and a snapshot lives in
 * origFieldValues. Loading from a result set or object array takes that snapshot, so
 * hasFieldChanged and restoreFromOriginalFieldValues compare against, or roll back to, the last
 * loaded values.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

public  abstract class SeriesData_Base extends RdbUpdatableRowBase {
  
  static final String CONST_TableName = "SERIES_DATA";  
  /**
   * Holds only the text that follows the SELECT keyword, including the leading space.
   */
  static final String CONST_SelectHeader = " * from SERIES_DATA";  
  
  public enum Field {
  
      seriesName (DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_String, String.class, "series_name");
        
    /**
     * Nothing in this enum assigns a title, so getFieldDesc falls back to the constant's name, for
     * example "seriesName".
     */
    String fieldTitle = null;
    Class fieldClass;
    DataRow.FieldKeyType fieldKeyType;
    DataRow.FieldDataType fieldDataType;
    String sqlName;
    
    public  String getFieldDesc() {
      if (fieldTitle != null)
        return fieldTitle;
      return toString();
    }

    public Class getFieldClass () {
      return fieldClass;
    }
    
    public DataRow.FieldKeyType getFieldKeyType() {
      return fieldKeyType;
    }
    
    public DataRow.FieldDataType getFieldDataType() {
      return fieldDataType;
    }
    
    public String getSqlName() {
      return sqlName;
    }

    private Field(DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName) {

      this.fieldClass = fieldClass;
      this.fieldKeyType = fieldKeyType;
      this.fieldDataType = fieldDataType;
      this.sqlName = sqlName;
    }
  }

  public String getTableName() {
    return CONST_TableName;
  }

  public String getSelectHeader() {
    return CONST_SelectHeader;
  }

  public int getNumFields() {
    // Only one constant is declared, so this returns 1 and the only valid field number is 0; other
    // numbers throw ArrayIndexOutOfBoundsException in the index-based methods.
    return Field.values().length;
  }

  public Class getFieldClass(int fieldNum) {
    return Field.values()[ fieldNum ].getFieldClass();
  }  
  
  public String getFieldDesc(int fieldNum) {
    return Field.values()[ fieldNum ].getFieldDesc();
  }
  
  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection) factory.getRdbConnection();
  }
        
  /**
   * Both maps are keyed by Field; a column missing from a map reads as null.
   */
  HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
  HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

  public String getSeriesName() {
    return (String) fieldValues.get(Field.seriesName);
  }

  public void setSeriesName(String newValue) {
    // The base class is told about the column change before the new value is stored.
    changingColumn(Field.seriesName.ordinal());
    fieldValues.put(Field.seriesName, newValue);
  }

      
  public void setFromObjectArray(ArrayList<Object> oInData) {
    // Expects the series name at index 0 of the list.
    fieldValues.put(Field.seriesName, oInData.get(0));

    setOriginalFields();
  }
  
  public void setFromResultSet(ResultSet row) throws SQLException {
    // Reads the first result-set column as a string; this matches the table's single column.
    fieldValues.put(Field.seriesName, row.getString(1));

    setOriginalFields();
  }
  
  @Override 
  public void setOriginalFields() {
    // Copies the current values over the snapshot and then calls setNewData(false).
    origFieldValues.putAll(fieldValues);
    setNewData(false);
  }

  public void restoreFromOriginalFieldValues() {
    // Clearing first drops any key that was set after the snapshot, so the current map ends up an
    // exact copy of the original map.
    fieldValues.clear();
    fieldValues.putAll(origFieldValues);
  }

  public Object getFieldValue(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return fieldValues.get(field);
    }

  public Object getOriginalFieldValue(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return origFieldValues.get(field);
  }

  /**
   * Stores the value directly, without the changingColumn call that setSeriesName makes.
   */
  public void setFieldValue(int fieldNum, Object obj) {
    Field field = Field.values()[fieldNum];
    fieldValues.put(field, obj);
  }
  
      
  public DataRow.FieldKeyType getFieldKeyType(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getFieldKeyType();
  }

  public DataRow.FieldDataType getFieldDataType(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getFieldDataType();
  }
  
  public String getFieldValueAsString(int fieldNum) {
    // Throws NullPointerException when the field has no value.
    return getFieldValue(fieldNum).toString();
  }

  public String getOriginalFieldValueAsString(int fieldNum) {
    return getOriginalFieldValue(fieldNum).toString();
  }
  
  public boolean hasFieldChanged(int fieldNum) {
    // Compares the current value with the loaded value through the base class's areFieldsEqual.
    return !areFieldsEqual( getFieldValue(fieldNum), getOriginalFieldValue(fieldNum) );
  }    

  public String getFieldName(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.name();
  }  
  
  public String getFieldSqlName(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getSqlName();
  }

}
