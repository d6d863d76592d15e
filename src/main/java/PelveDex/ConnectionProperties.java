package PelveDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of a connection, by name; names ignore case.
 */
public class ConnectionProperties implements ConnectionSettings
{
	private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<String> events = new ArrayList<String>();

	public ConnectionProperties()
	{
	}

	/**
	 * Settings for another kind of connection (such as "jdbc"); the kind is not kept.
	 */
	public ConnectionProperties(String kind)
	{
	}

	public String get(String name)
	{
		return values.get(name);
	}

	public String getProperty(String name)
	{
		return get(name);
	}

	/**
	 * Sets a value; a null value removes the name.
	 */
	public void setProperty(String name, String value)
	{
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	/**
	 * The value as a number, or the default when it is empty or not a number.
	 */
	public int getInt(String name, int def)
	{
		return StringUtil.toInt(get(name), def);
	}

	public boolean getBoolean(String name, boolean def)
	{
		return StringUtil.parseBoolean(get(name), def);
	}

	/**
	 * A copy of all settings.
	 */
	public Map<String, String> getValues()
	{
		return new TreeMap<String, String>(values);
	}

	public void setValues(Map<String, String> settings)
	{
		values.putAll(settings);
	}

	/**
	 * The folder of generated table scripts (setting Location).
	 */
	public String getLocation()
	{
		return get("Location");
	}

	public String getProviderName()
	{
		return StringUtil.isNullOrEmpty(get("ProviderName")) ? "Facebook" : get("ProviderName");
	}

	/**
	 * Records that an operation does something of a kind (createschema, diskio); see getEvents.
	 */
	public void recordEvent(String kind, String operation)
	{
		events.add(kind + ":" + operation);
	}

	public void checkPermission(String kind, String operation)
	{
		recordEvent(kind, operation);
	}

	public List<String> getEvents()
	{
		return events;
	}

	/**
	 * These settings as a Graph connection.
	 */
	public ConnectionConfig getConnection()
	{
		if (this instanceof ConnectionConfig) {
			return (ConnectionConfig) this;
		}
		GraphConnection connection = new GraphConnection();
		connection.setValues(values);
		return connection;
	}
}
