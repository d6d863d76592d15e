package PelveDex;

/**
 * Builds the ids of replication status rows.
 */
public class IdBuilder
{
	public static String getId(Target target)
	{
		return target.id;
	}

	/**
	 * The row id: the target id, row type and result type joined by "|".
	 */
	public static String buildRowId(String targetId, String rowType, String resultType)
	{
		return targetId + "|" + rowType + "|" + resultType;
	}
}
