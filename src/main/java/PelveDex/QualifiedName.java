package PelveDex;

/**
 * A name qualified by catalog, schema and table, and optionally a column.
 */
public class QualifiedName
{
	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;

	public QualifiedName(String catalog, String schema, String table, String column)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	public String getCatalog()
	{
		return this.catalog;
	}

	public String getSchema()
	{
		return this.schema;
	}

	public String getTable()
	{
		return this.table;
	}

	public String getColumn()
	{
		return this.column;
	}
}
