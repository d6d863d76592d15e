package PelveDex;

/**
 * A table this library keeps in a database for itself: its life cycle and the helpers its kinds share.
 */
public abstract class BaseTable
{
	/**
	 * True when the instance the table registry holds is of this kind.
	 */
	public abstract boolean matchesType();

	public abstract boolean matchesColumns(ColumnDef[] columns);

	public abstract BaseTable create(DbSession session, DbConnection connection, Request tableRef, TableSchema tableSchema);

	public abstract void createTable() throws Exception;

	public abstract void dropTable() throws Exception;

	public abstract Row findRow(Target target, String rowType, String resultType) throws Exception;

	public abstract void insertRow(Row row) throws Exception;

	public abstract void updateRow(Row row) throws Exception;

	public abstract Object getValue(String field, Row row) throws Exception;

	/**
	 * True when both have as many columns, each with the same name (ignoring case) and data type.
	 */
	protected static boolean compareColumns(ColumnDef[] a, ColumnDef[] b)
	{
		if (a == null || b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (!StringUtil.equalsIgnoreCase(a[i].getName(), b[i].getName()) || a[i].getDataType() != b[i].getDataType()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The quoted column names, separated by commas.
	 */
	protected static String buildColumnList(ColumnDef[] columns)
	{
		StringBuilder list = new StringBuilder();
		for (ColumnDef column : columns) {
			list.append((list.length() == 0) ? "" : ", ").append(SqliteDialect.DIALECT.quote(column.getName()));
		}
		return list.toString();
	}

	/**
	 * The values of the first row the query returns, or null when it returns none.
	 */
	protected Object[] fetchRow(DbConnection connection, String sql, QueryContext context) throws Exception
	{
		DbStatement statement = connection.prepare(new SqlCommand(sql, 1));
		try {
			DbResultSet results = connection.execute(statement, context, 1);
			if (!results.next()) {
				return null;
			}
			Object[] values = new Object[results.getColumns().length];
			for (int i = 0; i < values.length; i++) {
				values[i] = results.getValue(i);
			}
			return values;
		}
		finally {
			statement.close();
		}
	}
}
