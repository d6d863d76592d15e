package PelveDex;

/**
 * The list of values of an IN condition.
 */
public class ValueList extends Expression
{
	private final Expression[] values;

	public ValueList(Expression... values)
	{
		this.values = values;
	}

	public Expression[] getValues()
	{
		return this.values;
	}
}
