package PelveDex;

/**
 * Read access to the settings of a connection.
 */
public interface ConnectionSettings
{
	String get(String name);

	default String getSetting(String name)
	{
		return get(name);
	}
}
