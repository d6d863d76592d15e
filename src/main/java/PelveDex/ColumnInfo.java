package PelveDex;

/**
 * The description of a table column: its name, java.sql.Types code, size, flags and the script
 * properties (other:selectname, other:internalcolumnname, ...) it was declared with.
 */
public interface ColumnInfo extends ColumnMeta
{
	String getName();

	String getTableName();

	int getDataType();

	int getColumnSize();

	boolean isReadOnly();

	/**
	 * The property of that name, ignoring case, or null.
	 */
	String getProperty(String name);

	default String getAttribute(String name)
	{
		return getProperty(name);
	}
}
