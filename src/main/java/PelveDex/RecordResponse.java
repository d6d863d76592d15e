package PelveDex;

/**
 * The delivery of one parsed row to TokenHandler.processRow.
 */
public class RecordResponse extends WrappedFilterContext
{
	public RecordResponse(RequestItem item)
	{
		super(item);
	}

	public ResultRecord getRecord()
	{
		return getRequestItem();
	}
}
