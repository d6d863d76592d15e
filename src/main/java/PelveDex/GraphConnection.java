package PelveDex;

/**
 * A connection to the Facebook Graph API, made from a connection string such as
 * "OAuthAccessToken=...;OfflineTestFile=...;Location=...".
 */
public class GraphConnection extends ConnectionConfig
{
	public GraphConnection()
	{
	}

	/**
	 * Takes each name=value of the string, separated by ';'.
	 */
	public GraphConnection(String connectionString)
	{
		for (String pair : StringUtil.split(connectionString, true, ";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}
}
