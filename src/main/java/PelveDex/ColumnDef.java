package PelveDex;

/**
 * A column of a table this library keeps itself, such as the replication status table.
 */
public class ColumnDef extends BasicColumnInfo
{
	public ColumnDef(int position, String catalog, String schema, String table, String tableLabel,
			String name, String label, int dataType, int columnSize, int precision, int scale,
			boolean key, boolean readOnly, boolean autoIncrement, boolean nullable, boolean searchable,
			boolean caseSensitive, boolean hidden, Object defaultValue, Object description, Object references)
	{
		super(position, catalog, schema, table, tableLabel, name, label, dataType, 0, columnSize, precision, scale,
				key, readOnly, autoIncrement, nullable, searchable, caseSensitive, hidden, defaultValue, description, references);
	}
}
