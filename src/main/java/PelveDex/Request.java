package PelveDex;

/**
 * The table a statement reads or writes: catalog, schema and table.
 */
public class Request extends QualifiedName
{
	public Request(String catalog, String schema, String table)
	{
		super(catalog, schema, table, null);
	}

	public String getTableName()
	{
		return getTable();
	}
}
