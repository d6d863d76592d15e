package PelveDex;

/**
 * How a kept table is keyed: the column rows are looked up by ("_id" or "ReplicateId").
 */
public class TableSchema
{
	public String idColumn;

	public TableSchema(String idColumn)
	{
		this.idColumn = idColumn;
	}
}
