package PelveDex;

/**
 * Receives the steps of an OAuth flow. Every member has a default.
 */
public interface OAuthCallback
{
	/**
	 * Receives a parsed token response in settings.getResponse().
	 */
	default void saveTokenResponse(OAuthSettings settings) throws ApiException
	{
	}
}
