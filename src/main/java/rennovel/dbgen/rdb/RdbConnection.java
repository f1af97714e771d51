package rennovel.dbgen.rdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One JDBC connection with an explicit transaction: startTransaction turns auto commit off until
 * the next commit or rollback. Errors are rethrown unchecked.
 */
public class RdbConnection {

	Connection jdbcConnection = null;
	boolean inTransaction = false;

	public void loadDriver(String driver) {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Unable to load database driver " + driver, e);
		}
	}

	public void connect(String url) {
		try {
			jdbcConnection = DriverManager.getConnection(url);
		} catch (SQLException e) {
			throw new RuntimeException("Unable to connect to " + url, e);
		}
	}

	public Connection getJdbcConnection() {
		return jdbcConnection;
	}

	public boolean inTransaction() {
		return inTransaction;
	}

	public void startTransaction() {
		try {
			jdbcConnection.setAutoCommit(false);
			inTransaction = true;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void commitTransaction() {
		endTransaction(true);
	}

	public void rollbackTransaction() {
		endTransaction(false);
	}

	// Safe to call with no transaction open: then there is nothing to commit or roll back.
	void endTransaction(boolean commit) {
		if (!inTransaction) {
			return;
		}
		try {
			if (commit) {
				jdbcConnection.commit();
			} else {
				jdbcConnection.rollback();
			}
			jdbcConnection.setAutoCommit(true);
			inTransaction = false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void disconnect() {
		if (jdbcConnection == null) {
			return;
		}
		rollbackTransaction();
		try {
			jdbcConnection.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			jdbcConnection = null;
		}
	}
}
