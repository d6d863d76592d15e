package PelveDex;

/**
 * The context of an operation called with named inputs, such as licence activation.
 */
public class OperationContext extends ExecutionContext
{
	public OperationContext(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
	{
		super(connection, inputs, settings);
	}

	/**
	 * A copy of the inputs.
	 */
	public AttributeSet getInputs()
	{
		AttributeSet inputs = new AttributeSet();
		inputs.setValues(this.inputs.getValues());
		return inputs;
	}

	public String getInput(String name)
	{
		return getValue(name);
	}

	public void setOutput(String name, String value)
	{
		setValue(name, value);
	}

	public void pushResult() throws ApiException
	{
		commitRow();
	}
}
