package PelveDex;

import java.util.List;

/**
 * Signs the request that trades an authorization code for an access token:
 * {OAuthAccessTokenUrl}?client_id&amp;redirect_uri&amp;client_secret&amp;code, with no access token. The
 * answer is the token object, which it hands to the OAuth callback that sent it.
 */
public class TokenRequest extends InsightsRequest
{
	public TokenRequest()
	{
		setDataPath("/json");
	}

	@Override
	public String buildUrl(FilterContext p) throws ApiException
	{
		StringBuilder url = new StringBuilder(p.get("OAuthAccessTokenUrl"));
		InsightsHelper.appendParam(url, "client_id", p.get("client_id"));
		InsightsHelper.appendParam(url, "redirect_uri", p.get("callback_url"));
		InsightsHelper.appendParam(url, "client_secret", p.get("client_secret"));
		InsightsHelper.appendParam(url, "code", StringUtil.isNullOrEmpty(p.get("Verifier")) ? p.get("oauthverifier") : p.get("Verifier"));
		return url.toString();
	}

	/**
	 * Puts the token into p.oauthaccesstoken and every other field of the answer into
	 * p.oauthresponse:&lt;field&gt;, then restores the token to the callback and saves the answer.
	 */
	@Override
	public void afterResponse(ExecutionContext context, FilterContext p, List<ResultRow> rows, TokenHandler handler) throws ApiException
	{
		if (rows.isEmpty()) {
			return;
		}
		OAuthSettings answer = new OAuthSettings(context.getConnection(), null, null);
		for (String[] pair : rows.get(0).getValues()) {
			answer.getResponse().add(pair[0], pair[1]);
			p.set(pair[0].equalsIgnoreCase("access_token") ? "oauthaccesstoken" : "oauthresponse:" + pair[0], pair[1]);
		}
		if (handler instanceof OAuthCallback) {
			((OAuthCallback) handler).restoreToken(p);
			((OAuthCallback) handler).saveTokenResponse(answer);
		}
	}
}
