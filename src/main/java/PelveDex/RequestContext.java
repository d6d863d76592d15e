package PelveDex;

/**
 * The context of a procedure that makes a schema or another file.
 */
public class RequestContext extends ExecutionContext
{
	public RequestContext(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
	{
		super(connection, inputs, settings);
	}
}
