package PelveDex;

import java.util.ArrayList;

/**
 * Receives the steps of an OAuth flow. Every member has a default.
 */
public interface OAuthCallback
{
	default void setCookies(ArrayList<FilterContext> cookies)
	{
	}

	/**
	 * Hands over the token just obtained (oauthaccesstoken).
	 */
	default void restoreToken(FilterContext values) throws ApiException
	{
	}

	/**
	 * Receives a parsed token response in settings.getResponse().
	 */
	default void saveTokenResponse(OAuthSettings settings) throws ApiException
	{
	}

	default String getDisplayName()
	{
		return "";
	}

	/**
	 * Runs the flow.
	 */
	default void authorize(OAuthSettings settings) throws ApiException
	{
	}
}
