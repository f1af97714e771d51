/*
 * Builds and runs a parameterised SELECT for one table. addWhere and addOrderBy collect SQL
 * fragments whose column names come from a fresh row made by the factory. execute then joins them
 * to that row's select header, binds the collected values in order and turns each result row into
 * a new factory row. setFactory must be called first, and the factory must hold a connection.
 * Terms only accumulate, and nothing here clears them between runs of execute.
 */
package rennovel.dbgen.rdb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A SELECT on one table built from where and order-by terms named by field number. The values
 * are bound as parameters.
 */
public abstract class RdbStmtBase<T extends RdbUpdatableRowBase> {

	protected RdbFactoryBase<T> factory = null;

	ArrayList<String> whereTerms = new ArrayList<String>();
	ArrayList<Object> whereValues = new ArrayList<Object>();
	ArrayList<String> orderByTerms = new ArrayList<String>();

	public void setFactory(RdbFactoryBase<T> factory) {
		this.factory = factory;
	}

	public void addWhere(int fieldNum, Object value) {
		addWhere(fieldNum, value, "=");
	}

	public void addWhere(int fieldNum, Object value, String compareOperator) {
		// The operator is pasted into the SQL as given, while the value goes in as a "?"
		// parameter. whereValues keeps the same order as whereTerms, so the i-th term's value is
		// bound to parameter i + 1.
		whereTerms.add(factory.newRow().getFieldSqlName(fieldNum) + " " + compareOperator + " ?");
		whereValues.add(value);
	}

	public void addOrderBy(int fieldNum) {
		addOrderBy(fieldNum, 0);
	}

	// desc 1 sorts in descending order
	public void addOrderBy(int fieldNum, int desc) {
		// Any desc value other than 1 leaves the default ascending order.
		orderByTerms.add(factory.newRow().getFieldSqlName(fieldNum) + (desc == 1 ? " desc" : ""));
	}

	public ArrayList<T> execute() {
		// "SELECT" is followed directly by the header, so the header must supply its own leading
		// space.
		String sql = "SELECT" + factory.newRow().getSelectHeader();
		if (whereTerms.size() > 0) {
			sql += " WHERE " + String.join(" AND ", whereTerms);
		}
		if (orderByTerms.size() > 0) {
			sql += " ORDER BY " + String.join(", ", orderByTerms);
		}

		ArrayList<T> rows = new ArrayList<T>();
		try (PreparedStatement stmt = factory.getRdbConnection().getJdbcConnection().prepareStatement(sql)) {
			for (int i = 0; i < whereValues.size(); i++) {
				// JDBC parameters are numbered from 1, so parameter i + 1 gets the value of the
				// i-th where term.
				stmt.setObject(i + 1, whereValues.get(i));
			}
			try (ResultSet resultSet = stmt.executeQuery()) {
				while (resultSet.next()) {
					T row = factory.newRow();
					row.setFromResultSet(resultSet);
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return rows;
	}
}
