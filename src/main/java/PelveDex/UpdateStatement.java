package PelveDex;

/**
 * UPDATE of the rows a condition selects: each column with the value it is given.
 */
public class UpdateStatement extends QueryStatement
{
	protected Expression where;

	public UpdateStatement(QueryStatement parent)
	{
		super(parent);
	}

	public void setWhere(Expression where)
	{
		this.where = where;
	}
}
