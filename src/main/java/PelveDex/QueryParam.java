package PelveDex;

/**
 * A statement parameter: its name ("@p1" or "p1" for the same marker), java.sql.Types code and value.
 */
public class QueryParam
{
	private final String name;
	private final int type;
	private final Object value;

	public QueryParam(String name, int type, Object value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public int getType()
	{
		return this.type;
	}

	public Object getValue()
	{
		return this.value;
	}
}
