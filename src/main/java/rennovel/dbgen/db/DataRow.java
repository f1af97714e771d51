package rennovel.dbgen.db;

/**
 * The kinds of key and data a generated row's fields are declared with.
 */
public class DataRow {

	public enum FieldKeyType {
		FTYPE_PrimaryKey,
		FTYPE_Data
	}

	public enum FieldDataType {
		FDATATYPE_String,
		FDATATYPE_long,
		FDATATYPE_double
	}
}
