package PelveDex;

/**
 * Column and DROP TABLE helpers for the tables this library keeps.
 */
public class TableUtil
{
	/**
	 * The definition a table is created with for the column.
	 */
	public static ColumnDef createColumn(ColumnDef column)
	{
		return column;
	}

	public static void dropTable(DbConnection connection, Request tableRef, boolean ifExists) throws Exception
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + SqliteDialect.DIALECT.quote(tableRef.getTableName());
		DbStatement statement = connection.prepare(new SqlCommand(sql, 1));
		try {
			connection.execute(statement, null, 0);
		}
		finally {
			statement.close();
		}
	}
}
