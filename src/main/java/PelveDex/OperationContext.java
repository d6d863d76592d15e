package PelveDex;

/**
 * The context of an operation called with named inputs, such as licence activation.
 */
public class OperationContext extends ExecutionContext
{
	public OperationContext(ConnectionConfig connection, FilterContext inputs)
	{
		super(connection, inputs);
	}

	public String getInput(String name)
	{
		return getValue(name);
	}
}
