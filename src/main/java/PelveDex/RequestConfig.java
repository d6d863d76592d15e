package PelveDex;

/**
 * The context of one Graph request: its inputs are the request parameters, its rows the parsed
 * response.
 */
public class RequestConfig extends ExecutionContext
{
	public RequestConfig(ConnectionConfig connection, FilterContext params)
	{
		super(connection, params);
	}
}
