package PelveDex;

/**
 * A row of a kept table: its values in the order of the table's columns, with the table and target it belongs to.
 */
public class Row
{
	public Object[] values;
	private final ColumnDef[] columns;
	private BaseTable table;
	private Target target;

	public Row(ColumnDef[] columns, Object[] values)
	{
		this.columns = columns;
		this.values = values;
	}

	public void setTable(BaseTable table)
	{
		this.table = table;
	}

	public void setTarget(Target target)
	{
		this.target = target;
	}

	/**
	 * The value of the column of that name, ignoring case, or null.
	 */
	public Object getValue(String columnName)
	{
		for (int i = 0; i < this.columns.length; i++) {
			if (StringUtil.equalsIgnoreCase(this.columns[i].getName(), columnName)) {
				return this.values[i];
			}
		}
		return null;
	}
}
