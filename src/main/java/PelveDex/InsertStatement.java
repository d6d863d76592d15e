package PelveDex;

/**
 * INSERT of one row: each column with the value it is given.
 */
public class InsertStatement extends QueryStatement
{
	public InsertStatement(QueryStatement parent)
	{
		super(parent);
	}
}
