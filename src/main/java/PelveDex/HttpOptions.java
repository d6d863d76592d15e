package PelveDex;

/**
 * The HTTP settings of a connection: the offline test file (connection setting OfflineTestFile,
 * a path or base64:// data) that answers its requests.
 */
public class HttpOptions
{
	private final String testFile;

	private HttpOptions(String testFile)
	{
		this.testFile = testFile == null ? "" : testFile;
	}

	/**
	 * Reads the settings from the context's connection.
	 */
	public static HttpOptions forSettings(ExecutionContext ctx)
	{
		ConnectionConfig connection = (ConnectionConfig) ctx.getAttribute("connection");
		return new HttpOptions(connection == null ? null : connection.get("OfflineTestFile"));
	}

	/**
	 * The test file, or "" when there is none.
	 */
	public String getTestFile()
	{
		return testFile;
	}
}
