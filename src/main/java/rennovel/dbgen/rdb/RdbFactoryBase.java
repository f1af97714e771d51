package rennovel.dbgen.rdb;

/**
 * Makes the rows of one table and hands them the connection they are read and saved through.
 */
public abstract class RdbFactoryBase<T extends RdbUpdatableRowBase> {

	RdbConnection rdbConnection = null;

	public void setRdbConnection(RdbConnection rdbConnection) {
		this.rdbConnection = rdbConnection;
	}

	public RdbConnection getRdbConnection() {
		return rdbConnection;
	}

	public abstract T newRow();
}
