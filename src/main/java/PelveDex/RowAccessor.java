package PelveDex;

/**
 * Reads the columns and the values of the current row of a result.
 */
public interface RowAccessor
{
	ColumnMeta[] getColumns();

	Object getValue(String columnName, int type) throws Exception;

	/**
	 * The value of the column at the 0-based index.
	 */
	Object getValue(int index) throws Exception;
}
