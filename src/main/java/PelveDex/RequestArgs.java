package PelveDex;

/**
 * The context of a SELECT on a Graph table (FacebookQueryExecutor).
 */
public class RequestArgs extends ExecutionContext
{
	public RequestArgs(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
	{
		super(connection, inputs, settings);
	}

	/**
	 * A nested query of a parent context, as ApiClient.fetchRecords runs it.
	 */
	RequestArgs(ExecutionContext parent, FilterContext inputs, FilterContext requestParams)
	{
		super(parent, inputs, requestParams, null);
	}
}
