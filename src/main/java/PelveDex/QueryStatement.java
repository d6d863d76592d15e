package PelveDex;

/**
 * A SQL statement on one table with its columns, which SqlBuilder turns into SQL text.
 */
public abstract class QueryStatement
{
	protected final QueryStatement parent;
	protected Request table;
	protected ColumnList<?> columns = new ColumnList<>();

	protected QueryStatement(QueryStatement parent)
	{
		this.parent = parent;
	}

	public void setTable(Request table)
	{
		this.table = table;
	}

	public void setColumns(ColumnList<?> columns)
	{
		this.columns = columns;
	}
}
