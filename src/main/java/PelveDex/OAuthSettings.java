package PelveDex;

/**
 * The context of an OAuth flow; it carries the last parsed token response.
 */
public class OAuthSettings extends ExecutionContext
{
	private final ParameterMap response = new ParameterMap();

	public OAuthSettings(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
	{
		super(connection, inputs, settings);
	}

	public ParameterMap getResponse()
	{
		return response;
	}
}
