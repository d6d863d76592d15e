package PelveDex;

/**
 * The LIMIT of a query: a row count, 0 for none.
 */
public class Limit
{
	private final int count;

	public Limit(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return this.count;
	}
}
