package PelveDex;

/**
 * A named date range such as THIS_YEAR, resolved to its from and to values.
 */
public abstract class BaseRange
{
	protected final RangeContext context;

	protected BaseRange(RangeContext context)
	{
		this.context = context;
	}

	public abstract String getKey();

	public abstract ValueWrapper getFrom();

	public abstract ValueWrapper getTo();
}
