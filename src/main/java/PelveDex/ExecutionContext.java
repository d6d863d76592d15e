package PelveDex;

import java.util.TreeMap;

/**
 * The context an operation runs in: its objects (the connection among them), its inputs and its
 * output rows.
 */
public class ExecutionContext implements FileContext
{
	private final TreeMap<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private final FilterContext inputs;
	private final ResultCollector output = new ResultCollector();

	public ExecutionContext(ConnectionConfig connection, FilterContext inputs)
	{
		this.inputs = inputs == null ? new FilterContext() : inputs;
		attributes.put("connection", connection);
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	/**
	 * The input value of the name, or null.
	 */
	public String getValue(String name)
	{
		return inputs.get(name);
	}

	public String getProperty(String name)
	{
		return getValue(name);
	}

	public ResultCollector getOutput()
	{
		return output;
	}

	/**
	 * Appends a value to the row being built; a repeated name adds another value.
	 */
	public void setProperty(String name, String value)
	{
		output.newRow().add(name, value);
	}

	/**
	 * Commits the row being built.
	 */
	public void flush()
	{
		output.commit();
	}
}
