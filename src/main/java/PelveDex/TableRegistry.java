package PelveDex;

/**
 * Holds the table this library keeps in a database: the replication status table.
 */
public class TableRegistry
{
	private static final BaseTable INSTANCE = new ReplicateStatusTable();

	public static BaseTable getInstance()
	{
		return INSTANCE;
	}
}
