package PelveDex;

/**
 * Reads the credentials and cached values of a connection, and finds the token of the page a
 * connection authenticates as (setting AuthenticateAsPage).
 */
public class ConnectionHelper
{
	/**
	 * OAuthAccessToken, else the token an OAuth flow kept, else "".
	 */
	public static String getAccessToken(ConnectionProperties connection)
	{
		if (!StringUtil.isNullOrEmpty(connection.get("OAuthAccessToken"))) {
			return connection.get("OAuthAccessToken");
		}
		return StringUtil.isNullOrEmpty(connection.get("_persist_oauthaccesstoken")) ? "" : connection.get("_persist_oauthaccesstoken");
	}

	/**
	 * The default ad account found before on this connection, or "".
	 */
	public static String getCachedAccountId(ConnectionConfig connection, Query query)
	{
		return StringUtil.isNullOrEmpty(connection.get("_AccountID")) ? "" : connection.get("_AccountID");
	}

	public static boolean usesPageToken(ConnectionConfig connection)
	{
		return !StringUtil.isNullOrEmpty(connection.get("AuthenticateAsPage"));
	}

	/**
	 * Puts the token of the AuthenticateAsPage page (its id or name) into p.AccessToken: the one
	 * cached on the connection, else the one me/accounts lists for it. Nothing changes when no
	 * page matches.
	 */
	public static void applyPageToken(ExecutionContext context, ConnectionConfig connection, FilterContext p) throws ApiException
	{
		String page = connection.get("AuthenticateAsPage");
		String token = connection.get("_PageAccessToken_" + page);
		if (StringUtil.isNullOrEmpty(token)) {
			FilterContext accounts = new FilterContext();
			accounts.set("GraphAPIVersion", p.get("GraphAPIVersion"));
			accounts.set("RelationType", "accounts");
			accounts.set("Fields", "id,name,access_token");
			InsightsHelper.authorize(context, connection, accounts);
			for (FilterContext row : context.retrieve(new RelationRequest(), accounts)) {
				if (page.equals(row.get("id")) || page.equalsIgnoreCase(row.get("name"))) {
					token = row.get("access_token");
					connection.setProperty("_PageAccessToken_" + page, token);
					break;
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(token)) {
			p.set("AccessToken", token);
		}
	}
}
