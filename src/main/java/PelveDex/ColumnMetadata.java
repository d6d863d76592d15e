package PelveDex;

/**
 * The columns of a table, by position or by name (names ignore case).
 */
public class ColumnMetadata
{
	private final ColumnInfo[] columns;

	public ColumnMetadata(ColumnInfo[] columns)
	{
		this.columns = columns;
	}

	public int getColumnCount()
	{
		return this.columns.length;
	}

	public int count()
	{
		return getColumnCount();
	}

	public int size()
	{
		return getColumnCount();
	}

	public ColumnInfo getColumn(int index)
	{
		return this.columns[index];
	}

	public ColumnInfo get(int index)
	{
		return getColumn(index);
	}

	/**
	 * The column of that name, or null.
	 */
	public ColumnInfo getColumn(String name)
	{
		int index = getColumnIndex(name);
		return (index < 0) ? null : this.columns[index];
	}

	/**
	 * The position of the column of that name, or -1.
	 */
	public int getColumnIndex(String name)
	{
		for (int i = 0; i < this.columns.length; i++) {
			if (this.columns[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasColumn(String name)
	{
		return getColumnIndex(name) >= 0;
	}

	public boolean contains(String name)
	{
		return hasColumn(name);
	}

	public String getColumnName(int index)
	{
		return this.columns[index].getName();
	}

	public String getName(int index)
	{
		return getColumnName(index);
	}

	public int getDataType(int index)
	{
		return this.columns[index].getDataType();
	}

	public String getTableName(int index)
	{
		return this.columns[index].getTableName();
	}

	public String getProperty(int index, String property)
	{
		return this.columns[index].getProperty(property);
	}

	public String getAttribute(int index, String property)
	{
		return getProperty(index, property);
	}

	/**
	 * The property of the named column, or null when there is no such column or property.
	 */
	public String getPropertyByName(String name, String property)
	{
		ColumnInfo column = getColumn(name);
		return (column == null) ? null : column.getProperty(property);
	}

	/**
	 * The other:parent property of the named column, or null.
	 */
	public String getParentName(String name)
	{
		return getPropertyByName(name, "other:parent");
	}
}
