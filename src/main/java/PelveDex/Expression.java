package PelveDex;

/**
 * A part of a statement: a column, a constant, a list or a condition.
 */
public abstract class Expression
{
	/**
	 * The constant value of this expression; only constants have one.
	 */
	public ValueItem getValue() throws ApiException
	{
		throw new ApiException("", getClass().getSimpleName() + " has no constant value");
	}

	public ValueItem getResult() throws ApiException
	{
		return getValue();
	}
}
