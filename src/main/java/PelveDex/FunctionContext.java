package PelveDex;

/**
 * What the host hands to a SQL function besides its arguments: the collation in force, if any.
 */
public class FunctionContext
{
	private final CollationInfo collation;

	public FunctionContext()
	{
		this(null);
	}

	public FunctionContext(CollationInfo collation)
	{
		this.collation = collation;
	}

	public CollationInfo getCollation()
	{
		return this.collation;
	}
}
