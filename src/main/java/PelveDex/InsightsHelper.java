package PelveDex;

import java.util.Map;

/**
 * Fills request parameters from the connection and appends parameters to Graph URLs.
 */
public class InsightsHelper
{
	/**
	 * Copies each connection setting the parameters have no value for, then the credentials.
	 */
	public static void prepare(ExecutionContext context, FilterContext p) throws ApiException
	{
		ConnectionConfig connection = context.getConnection();
		for (Map.Entry<String, String> setting : connection.getValues().entrySet()) {
			if (StringUtil.isNullOrEmpty(p.get(setting.getKey()))) {
				p.set(setting.getKey(), setting.getValue());
			}
		}
		authorize(context, connection, p);
		if (StringUtil.isNullOrEmpty(p.get("client_id"))) {
			p.set("client_id", connection.get("OAuthClientId"));
		}
	}

	/**
	 * The connection's SearchTerms, or "".
	 */
	public static String getSearchTerms(ConnectionConfig connection, Query query)
	{
		return StringUtil.isNullOrEmpty(connection.get("SearchTerms")) ? "" : connection.get("SearchTerms");
	}

	/**
	 * The connection's default Target, or ""; a Target filter of the query is read later.
	 */
	public static String getTarget(ConnectionConfig connection, Query query)
	{
		return StringUtil.isNullOrEmpty(connection.get("Target")) ? "" : connection.get("Target");
	}

	/**
	 * Sets the access token and the app secret where the parameters have none, so a page token
	 * already there is kept.
	 */
	public static void authorize(ExecutionContext context, ConnectionConfig connection, FilterContext p) throws ApiException
	{
		if (StringUtil.isNullOrEmpty(p.get("AccessToken"))) {
			p.set("AccessToken", ConnectionHelper.getAccessToken(connection));
		}
		if (StringUtil.isNullOrEmpty(p.get("client_secret"))) {
			p.set("client_secret", connection.get("OAuthClientSecret"));
		}
	}

	/**
	 * Appends "key=value", URL-encoded, after '?' or '&amp;'; nothing for an empty value.
	 */
	public static void appendParam(StringBuilder url, String key, String value)
	{
		if (!StringUtil.isNullOrEmpty(value)) {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(StringUtil.urlEncode(value));
		}
	}

	/**
	 * Appends ready-made "k=v&amp;..." text, such as ExtraUrlParameters with or without a leading
	 * '&amp;'.
	 */
	public static void appendRaw(StringBuilder url, String text)
	{
		if (!StringUtil.isNullOrEmpty(text)) {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(text.startsWith("&") ? text.substring(1) : text);
		}
	}
}
