package PelveDex;

/**
 * CREATE TABLE with its column definitions.
 */
public class CreateTableStatement extends QueryStatement
{
	public CreateTableStatement(QueryStatement parent)
	{
		super(parent);
	}

	public void setColumnDefinitions(ColumnList<?> columns)
	{
		setColumns(columns);
	}
}
