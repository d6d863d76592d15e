/*
 * Holds a column's table name, name, java.sql.Types code, size and read-only flag, fixed at
 * construction, plus a changeable set of script properties. getProperty, getAttribute, setProperty
 * and getProperties all work on that one set, so a change made through the set that getProperties
 * returns shows up in later lookups.
 */
package PelveDex;

/**
 * A column description as a table script or a result declares it.
 */
public class BasicColumnInfo implements ColumnInfo
{
	private final String table;
	private final String name;
	private final int dataType;
	private final int columnSize;
	private final boolean readOnly;
	/**
	 * Starts empty and the constructor adds nothing to it, so a property exists only after
	 * setProperty or a write through getProperties.
	 */
	private final AttributeSet properties = new AttributeSet();

	public BasicColumnInfo(int position, String catalog, String schema, String table, String tableLabel,
			String name, String label, int dataType, int subType, int columnSize, int precision, int scale,
			boolean key, boolean readOnly, boolean autoIncrement, boolean nullable, boolean searchable,
			boolean caseSensitive, boolean hidden, Object defaultValue, Object description, Object references)
	{
		this.table = table;
		this.name = name;
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.readOnly = readOnly;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getTableName()
	{
		return this.table;
	}

	@Override
	public int getDataType()
	{
		return this.dataType;
	}

	@Override
	public int getColumnSize()
	{
		return this.columnSize;
	}

	@Override
	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	@Override
	public String getProperty(String name)
	{
		return this.properties.get(name);
	}

	/**
	 * The script properties in the order they were set.
	 */
	public AttributeSet getProperties()
	{
		return this.properties;
	}

	/**
	 * Writes into the same set that getProperties hands out, so callers holding that set see the
	 * new value.
	 */
	public void setProperty(String name, String value)
	{
		this.properties.set(name, value);
	}
}
