package PelveDex;

import java.util.TreeMap;

/**
 * The settings of a connection, by name; names ignore case.
 */
public class ConnectionProperties
{
	private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String get(String name)
	{
		return values.get(name);
	}

	public void setProperty(String name, String value)
	{
		values.put(name, value);
	}
}
