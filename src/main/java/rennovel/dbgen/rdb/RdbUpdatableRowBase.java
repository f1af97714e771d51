/*
 * Base for generated rows that save themselves. Subclasses supply the field names, key types,
 * current and original values and change flags. save turns these into a parameterised INSERT for a
 * new row, or an UPDATE of only the changed fields that finds the row by its primary key's
 * original values. After a successful save the current values become the originals and the row
 * counts as stored, so a second save with no changes sends nothing. Statements run on the
 * factory's connection.
 */
package rennovel.dbgen.rdb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import rennovel.dbgen.db.DataRow;

/**
 * A row that knows whether it is new and which fields changed since it was loaded, and saves
 * itself with an INSERT or an UPDATE. It never commits: the caller owns the transaction.
 */
public abstract class RdbUpdatableRowBase {

	protected RdbFactoryBase factory = null;

	/**
	 * Starts true, so a row is inserted unless setNewData(false) marks it as already stored.
	 */
	boolean newData = true;

	public void setFactory(RdbFactoryBase factory) {
		this.factory = factory;
	}

	public void setNewData(boolean newData) {
		this.newData = newData;
	}

	// The generated setters report each change here; hasFieldChanged tells the changed fields apart.
	public void changingColumn(int fieldNum) {
	}

	public boolean areFieldsEqual(Object value, Object origValue) {
		// Two nulls count as equal and a null never equals a non-null; otherwise the new value's
		// equals decides.
		if (value == null) {
			return origValue == null;
		}
		return value.equals(origValue);
	}

	public abstract void setOriginalFields();

	public abstract String getTableName();

	public abstract String getSelectHeader();

	public abstract int getNumFields();

	public abstract String getFieldSqlName(int fieldNum);

	public abstract DataRow.FieldKeyType getFieldKeyType(int fieldNum);

	public abstract Object getFieldValue(int fieldNum);

	public abstract Object getOriginalFieldValue(int fieldNum);

	public abstract boolean hasFieldChanged(int fieldNum);

	public abstract void setFromResultSet(ResultSet row) throws SQLException;

	public void save() {
		ArrayList<String> columns = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		String sql;
		if (newData) {
			ArrayList<String> marks = new ArrayList<String>();
			// An insert writes every field in field-number order, whether it changed or not, with
			// one "?" mark per field.
			for (int i = 0; i < getNumFields(); i++) {
				columns.add(getFieldSqlName(i));
				marks.add("?");
				values.add(getFieldValue(i));
			}
			sql = "INSERT INTO " + getTableName() + " (" + String.join(", ", columns) + ") VALUES ("
					+ String.join(", ", marks) + ")";
		} else {
			for (int i = 0; i < getNumFields(); i++) {
				if (hasFieldChanged(i)) {
					columns.add(getFieldSqlName(i) + " = ?");
					values.add(getFieldValue(i));
				}
			}
			// A stored row with no changed fields sends no statement, and its originals are left
			// as they were.
			if (columns.isEmpty()) {
				return;
			}
			ArrayList<String> keys = new ArrayList<String>();
			// Key values are added after the SET values, matching the order of the "?" marks. The
			// original key values are used, so a row whose key field changed is still found under
			// its stored key.
			for (int i = 0; i < getNumFields(); i++) {
				if (getFieldKeyType(i) == DataRow.FieldKeyType.FTYPE_PrimaryKey) {
					keys.add(getFieldSqlName(i) + " = ?");
					values.add(getOriginalFieldValue(i));
				}
			}
			sql = "UPDATE " + getTableName() + " SET " + String.join(", ", columns) + " WHERE "
					+ String.join(" AND ", keys);
		}

		try (PreparedStatement stmt = factory.getRdbConnection().getJdbcConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Reached only when executeUpdate did not throw; on failure the row keeps its new flag and
		// its originals. Example: a stored row whose name changed from "a" to "b" runs UPDATE t
		// SET name = ? WHERE id = ? with "b" and the original id.
		setOriginalFields();
		newData = false;
	}
}
