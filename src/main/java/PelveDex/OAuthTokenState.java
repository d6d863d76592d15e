package PelveDex;

import java.util.Hashtable;

/**
 * The OAuth values of a flow's request parameters: the client credentials, the callback URL and
 * the extra fields of the token answer (oauthresponse:&lt;field&gt;).
 */
public class OAuthTokenState
{
	private final FilterContext params;

	private OAuthTokenState(FilterContext params)
	{
		this.params = params;
	}

	public static OAuthTokenState from(FilterContext params)
	{
		return new OAuthTokenState(params);
	}

	public String getClientId()
	{
		return params.get("client_id");
	}

	public String getClientSecret()
	{
		return params.get("client_secret");
	}

	public String getCallbackUrl()
	{
		return params.get("callback_url");
	}

	/**
	 * The fields of the token answer other than the token, without their prefix.
	 */
	public Hashtable<String, String> getExtraParams()
	{
		Hashtable<String, String> extra = new Hashtable<String, String>();
		for (String[] pair : params.getValues()) {
			if (pair[0].toLowerCase().startsWith("oauthresponse:")) {
				extra.put(pair[0].substring("oauthresponse:".length()), pair[1]);
			}
		}
		return extra;
	}
}
