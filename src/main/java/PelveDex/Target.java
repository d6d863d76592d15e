package PelveDex;

/**
 * The object (an account, a page, ...) a replication status row is kept for.
 */
public class Target
{
	final String id;

	public Target(String id)
	{
		this.id = id;
	}
}
