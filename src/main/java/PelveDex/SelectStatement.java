package PelveDex;

/**
 * SELECT of columns from a table.
 */
public class SelectStatement extends QueryStatement
{
	public SelectStatement(QueryStatement parent)
	{
		super(parent);
	}
}
