/*
 * Plans and runs one read from the Graph API. execute first resolves a default ad account when no
 * target is given. It then fills the shared requestParams from columns, filters and connection
 * settings, validates them, and lets dispatchRelation pick a request kind and run the
 * relation-specific apply method. Finally it runs the request synchronously or asynchronously and
 * hands the results to processResults. The helpers read the statement and operation fields and the
 * inherited targetId, prebuiltReport, currentRequest and rowMapper, so they only work after
 * execute has assigned those fields. Their call order also matters, because later steps overwrite
 * or keep values written by earlier ones.
 */
package PelveDex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs one SQL query against the Graph API. Table options and connection settings are turned into
 * request parameters, the request type is picked by relation, and results go to the row mapper.
 * Insights and prebuilt-report queries go through executeAsync; all others go through
 * execute(TokenHandler).
 */
public class FacebookQueryExecutor 
	extends AbstractInsightsExecutor 
	implements TokenHandler, RequestSigner 
{
	/**
	 * Lower-cased table names for which a missing target triggers the default ad account lookup in
	 * execute. The only use shown is the membership test against the lower-cased table name;
	 * "adinsights" is also tested separately with StringUtil.matches.
	 */
	protected static final String[] adObjectTypes = { "adcreatives", "adinsights", "adinsightsactions", "adlabels", "ads", "adsets", "authorizedadaccounts", "campaigns", "leadvalues", "adimages" };
	/**
	 * Insights settings copied into extraParams by addInsightsSettings. Each name is looked up in
	 * the filter map as "name[=]" and, failing that, as a default value in requestParams.
	 */
	protected static final String[] insightsParameterNames = { "datepreset", "timeincrement", "level", "actionattributionwindows", "actioncollection", "useasync", "defaultsummary" };
	/**
	 * Query definition of the current call, captured from the inherited query field at the start
	 * of execute; the private helpers read the table name, nested query and columns from it.
	 */
	private QueryDefinition statement;
	/**
	 * Arguments of the current call; helpers read parameters such as RelationType, operationname
	 * and targetrequired from it and use it to create fresh contexts.
	 */
	private RequestArgs operation;
	
	@Override
	public String getDefaultName() {
		return "";
	}
	
	@Override
	public void execute(RequestArgs requestArgs) throws ApiException  {
		// initialize must run before statement is copied from the inherited query field, so that
		// statement sees whatever initialize has set up.
		initialize(requestArgs);
		statement = query; operation = requestArgs;
		
		// Derived from the table name, not from the RelationType parameter that dispatchRelation
		// switches on; it is only used for the ad-object membership test and the insights check.
		String relationType = statement.getQuery().getTableName().toLowerCase();

		// From here on, query names this local Query, which shadows the inherited field that was
		// copied into statement just above.
		Query query = statement.getQuery(); 
		// From here on a prebuilt report counts as an ad insights query: it sends no column list, goes
		// async and takes the ads insights throttle.
		prebuiltReport = StringUtil.isTrue(MetadataUtil.getTableInfo(requestArgs, query.getTableName(), true).getAttribute("other:isprebuiltreport"), false);
		
		// The gettingDefaultTarget flag is set on the lookup context below, so the nested lookup
		// skips this block instead of starting another lookup of its own.
		if (StringUtil.isNullOrEmpty(targetId) && !StringUtil.isTrue(requestParams.getValue("gettingDefaultTarget"), false)) {
			
			// Check token cache for default Ad account.
			if ((StringUtil.asList(adObjectTypes).contains(relationType) || StringUtil.matches(relationType, "adinsights", true) || prebuiltReport)) {

				// The cache is consulted first; a network lookup only happens when it returns
				// nothing.
				String cachedId = ConnectionHelper.getCachedAccountId(connection, statement != null ? statement.getQuery() : null);
				
				if (StringUtil.isNullOrEmpty(cachedId)) {
					// The lookup uses a separate context copied from requestParams, so its
					// overrides (adaccounts relation, Limit 1, marketing flag) do not leak into
					// the main request.
					FilterContext idLookup = operation.newContext();
					StringUtil.copyContext(requestParams, idLookup, false);
					idLookup.setValue("gettingDefaultTarget", "true");
					idLookup.setValue("relationtype", "adaccounts");
					idLookup.setValue("isMarketingAPI", "true");
					idLookup.setValue("operationname", "facebookGetRelationship");
					idLookup.setValue("Limit", "1");
					// The first account id returned becomes the target and is also stored on the
					// connection as _AccountID.
					cachedId = this.getFirstId(idLookup);
					connection.setProperty("_AccountID", cachedId);
				}
				targetId = cachedId;
			}
		}

		// The page token is applied before the request parameters are built, so every later step
		// works on the adjusted params.
		if (ConnectionHelper.usesPageToken(connection)) {
			ConnectionHelper.applyPageToken(operation, connection, requestParams);
		}
		
		// Continues paging when a rows@next parameter is present.
		this.addNextPageUrl(requestParams);
			
		// Read once here and passed to dispatchRelation, where the newsfeed and pages relations
		// depend on it.
		String authenticateAsPage = connection.getProperty("AuthenticateAsPage");
		
		loadTargets();
		
		if (! prebuiltReport) {
			// Every target column is sent as a requested column; prebuilt reports skip this loop.
			for (int i = 0; i < targetColumns.size(); i++ ) {
			    requestParams.addColumn(targetColumns.getName(i));
			}
		}
		// Also switches the row mapper to select names, so insights rows are keyed by the names
		// used in the SELECT list.
		boolean insightsQuery = StringUtil.matches(relationType, "adinsights", true) || prebuiltReport;
		
		rowMapper.setUseSelectNames(insightsQuery);
			
		// Retry on auth expired
		if (insightsQuery) {
			// Path and value are written at the same index as the existing errorretrypath entry,
			// so the pair stays matched.
			int retryIndex = requestParams.indexOf("errorretrypath");
			requestParams.setValueAt("errorretrypath", "/json/error/code", retryIndex);
			requestParams.setValueAt("errorretryvalue", "190", retryIndex);
		}
		
		// buildParameters runs later and sets ID again for an "id =" filter, so such a filter
		// replaces this defaultid value.
		if (!StringUtil.isNullOrEmpty(requestArgs.getParameter("defaultid"))) {
			requestParams.setValue("ID", requestArgs.getParameter("defaultid"));
		}
		
		// fieldValues is recreated on every call and is only filled from requestParams when
		// PseudoColumns is exactly "*=*".
		fieldValues = operation.newContext();

		if (!StringUtil.isNullOrEmpty(connection.getProperty("PseudoColumns")) 
				&& connection.getProperty("PseudoColumns").equals("*=*"))
			copyRequestParams(fieldValues, operation, requestParams);

		// Registered before filters are gathered; isTargetAndIdMissing, addSubRepeatPath and the
		// insights code all read rowMapper.actionCollections.
		rowMapper.addActionCollection(requestParams.getValue("actioncollection"));
		
		// Build request parameters from query.
		Hashtable<String, String> queryParams = buildParameters(prebuiltReport);

		// An explicit "target =" filter wins over the cached or looked-up ad account chosen above.
		if (queryParams.containsKey("target[=]")) {
			targetId = queryParams.get("target[=]");
		}
		
		// When this check is true, execute returns without sending a request or processing any
		// results.
		if (this.isTargetAndIdMissing(queryParams, MetadataUtil.getTableInfo(requestArgs, query.getTableName(), true).getAttribute("other:entityidentifier"), rowMapper.actionCollections)) {
		    return;
		}
			
		// Runs after buildParameters, so a target supplied through a filter already counts when
		// the target requirement is checked.
		validateRequest();
		
		addTargetAndFormat();
		
		// The offset comes from the nested query's options and is only written when present.
		String offset = MetadataUtil.getQueryOption(statement.getQuery().getNestedQuery(), "offset");
		
		if (!StringUtil.isNullOrEmpty(offset)) {
			requestParams.setValue("Offset", offset);
		}
		
		// The row limit is applied only for plain queries, or when enhanced SQL is disabled on the
		// connection. setLimit writes only while no limit value is present, so this maxRows value
		// keeps later defaults such as applyComments' 1000 from taking effect.
		if (query.getNestedQuery() == null || !connection.getBoolean("supportenhancedsql", true)) {
			applyRowLimit();
			if (maxRows > 0)
				setLimit(operation.getParameter("RelationType"), maxRows);
		}
		
		// Pagesize goes through the same setLimit guard, so it only takes effect when no earlier
		// limit has been written.
		if (!StringUtil.isNullOrEmpty(connection.getProperty("Pagesize")))
			setLimit(operation.getParameter("RelationType"), connection.getInt("Pagesize", 0));

		// Runs after targets and limits are set; the apply methods may replace currentRequest and
		// override RelationType, ID, Target or fields.
		dispatchRelation(authenticateAsPage, queryParams);
		// The SubRepeatPath is expanded after dispatch, using the action collections and query
		// parameters gathered above.
		addSubRepeatPath(requestArgs, queryParams, requestParams, rowMapper);
    	addAggregateXPaths();
		try {
			// Decided on the main query's table name, whereas relationType above came from
			// getQuery(); prebuilt reports always take the async path.
			if (statement.getMainQuery().getTableName().toLowerCase().startsWith("adinsights") || prebuiltReport)
				executeAsync(queryParams, this);
			else 
				execute(this);
			// Results are processed the same way whichever path ran.
			processResults(queryParams, this.rowMapper, false);
		}
		catch (ValidationException e) {
			// A ValidationException is rewrapped in a new ValidationException; other ApiExceptions
			// propagate unchanged.
			throw new ValidationException(e);
		}
	}
	
	/**
	 * rows@next carries a "|"-separated value whose first part is the next page URL; for "abc|xyz"
	 * the URL becomes "abc".
	 */
	protected void addNextPageUrl(FilterContext ctx) throws ApiException {
		if (!StringUtil.isNullOrEmpty(operation.getParameter("rows@next"))) {
			ctx.setValue("URL", StringUtil.split(operation.getParameter("rows@next"), "|")[0]);
		}
	}
	
	/**
	 * Replaces the "col.<name>" token in SubRepeatPath with snake-cased values. The name runs to
	 * the next '/', but a '/' right after "col." is not treated as the end. With action collection
	 * values for the name, one SubRepeatPath is written per value at index i; otherwise a single
	 * value comes from getParamValue. For example, "/x/col.Level/y" with values [A, B] yields two
	 * entries with the token replaced.
	 */
	private static void addSubRepeatPath(RequestArgs requestArgs, Hashtable<String, String> queryParams, FilterContext ctx, FacebookFilterBuilder rowMapper) throws ApiException {
		String subRepeatPath = requestArgs.getParameter("SubRepeatPath");
		String columnName;
		
		if (!StringUtil.isNullOrEmpty(subRepeatPath) && subRepeatPath.indexOf("col.") > -1) {
			columnName = subRepeatPath.substring(subRepeatPath.indexOf("col.") + 4);
			if (columnName.indexOf('/') > 0) {
				columnName = columnName.substring(0, columnName.indexOf('/'));
			}
			List<String> values = rowMapper.actionCollections.get(columnName);
			String queryValue;

			if (values != null) {
				for (int i = 0; i < values.size(); i++) {
					queryValue = toSnakeCase(values.get(i));
					ctx.setValueAt("SubRepeatPath", subRepeatPath.replace("col." + columnName, queryValue), i); 
				}
			}
			else {
				queryValue = toSnakeCase(getParamValue(columnName, queryParams, requestArgs.getRequestParams()));
				ctx.setValue("SubRepeatPath", subRepeatPath.replace("col." + columnName, queryValue));
			}
		}
	}
	
	/**
	 * Two checks, in order: an access token is always required, and a target is required only when
	 * targetrequired equals exactly "true".
	 */
	private void validateRequest() throws ApiException {
		String targetRequired = "";
		if (!StringUtil.isNullOrEmpty(operation.getParameter("targetrequired"))) {
			targetRequired = operation.getParameter("targetrequired");
		}
		
		if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
			throw ExceptionFactory.create("OperationException", "The OAuth Access Token must be specified to perform this operation.");	
		}
		
		if (targetRequired.equals("true") && StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.");
		}
	}
	
	/**
	 * flag is passed through unchanged to buildFieldsParameter; execute passes prebuiltReport.
	 * Every filter key must contain '[' and ']'. For example, "updatedtime[>=]" splits into column
	 * "updatedtime" and operator ">=", and the value is written as Fromdatetime.
	 */
	private Hashtable<String, String> buildParameters(boolean flag) throws ApiException {
		String key;
		String value;
		String columnName;
		String operator;
		String facebookName = "";
		
		// When a default-target lookup is running, the map stays empty and Fields is not written.
		Hashtable<String, String> filterMap = new Hashtable<String, String>();
		Enumeration<String> keys;
		
		// Avoids infinite recursion (getDefaultTarget||buildParameters||ProcessRequests||getDefaultTarget||...)
		if (!StringUtil.isTrue(requestParams.getValue("gettingDefaultTarget"), false)) {
			
			filterMap = rowMapper.collectFilters(statement.getQuery(), queryParameters, targetColumns, false); 
					
			keys = filterMap.keys();
			
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				value = filterMap.get(key);
				columnName = key.substring(0, key.indexOf('['));
				operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
				
				// Lower bounds (> or >=) become Fromdatetime and upper bounds (< or <=) become
				// ToDateTime. If the filters give several bounds of the same kind, the last key
				// enumerated from the Hashtable wins, in no fixed order.
				if (columnName.equals("updatedtime") || columnName.equals("createdtime")
						|| columnName.equals("starttime") || columnName.equals("endtime")) {
					facebookName = "";

					if (operator.equals(">") || operator.equals(">="))
						facebookName = "Fromdatetime";
					else if (operator.equals("<") || operator.equals("<="))
						facebookName = "ToDateTime";
					
					requestParams.setValue(facebookName, value);
				}
				else if (columnName.equals("id") && operator.equals("="))
					requestParams.setValue("ID", value);
				else if (columnName.equals("target") && operator.equals("=")) {
					// Sets targetId directly, before validateRequest and addTargetAndFormat read
					// it.
					targetId = value;
				}
			}
			// Fields is built even when the filter map is empty. The flag is passed through to
			// buildFieldsParameter.
			requestParams.setValue("Fields", rowMapper.buildFieldsParameter(statement.getQuery(), targetColumns, filterMap, operation.getParameter(), flag));
		}
		return filterMap;
	}

	/**
	 * For each target column that has an aggregate xpath, the xpath and the internal column name
	 * are written together, so they stay paired.
	 */
	private void addAggregateXPaths() throws ApiException {
		FilterContext tableContext = operation.newContext();
		tableContext.setValue("query:table", statement.getQuery().getTableName());
		tableContext.setValue("connectionobject", connection.getProperty("connectionobject"));
		
		for (int i = 0; i < targetColumns.size(); i++) {
			if (!StringUtil.isNullOrEmpty(targetColumns.getAttribute(i, "other:aggregatexpath"))) {
				requestParams.setValue("RelativeAggregateXPaths#", targetColumns.getAttribute(i, "other:aggregatexpath"));
				requestParams.setValue("RelativeAggregateXPathName#", targetColumns.getAttribute(i, "other:internalcolumnname"));
			}
		}
	}

	/**
	 * Target is written only when targetId is non-empty. AggregateFormat defaults to "xml" and is
	 * otherwise the lower-cased connection setting.
	 */
	private void addTargetAndFormat() throws ApiException {
		if (!StringUtil.isNullOrEmpty(targetId)) {
			requestParams.setValue("Target", targetId);
		}
		
		String aggregateFormat = "xml";
		if (!StringUtil.isNullOrEmpty(connection.getProperty("AggregateFormat"))) {
			aggregateFormat = connection.getProperty("AggregateFormat").toLowerCase();
		}
		requestParams.setValue("AggregateFormat", aggregateFormat);
	}
	
	/**
	 * Switches on the RelationType parameter, not on the table name. Search operations start as an
	 * ObjectRequest and all others as a RelationRequest. An unmatched relation with an "id ="
	 * filter and no target filter falls back to an ObjectRequest.
	 */
	private void dispatchRelation(String authenticateAsPage, Hashtable<String, String> filterMap) throws ApiException {
		String relationType = "";
		if (!StringUtil.isNullOrEmpty(operation.getParameter("RelationType"))) {
			relationType = operation.getParameter("RelationType");
			
		}
		if (!StringUtil.isNullOrEmpty(operation.getParameter("operationname")) && operation.getParameter("operationname").equals("facebookSearch")) {
			currentRequest = new ObjectRequest();
		}
		else {
			currentRequest = new RelationRequest();
		}
		
		if (relationType.equals("adaccounts")) {
			this.applyAdAccountsRelation(filterMap);
		}
		else if (relationType.equals("authorized_adaccounts")) {
			this.applyAuthorizedAdAccounts(filterMap);
		}
		else if (relationType.equals("adcreatives")) {
			this.applyAdCreatives(filterMap);
		}
		else if (relationType.equals("adreportruns")) {
			this.applyAdReportRuns(filterMap);
		}
		else if (relationType.equals("adreportschedules")) {
			this.applyAdReportSchedules(filterMap);
		}
		else if (relationType.equals("ads")) {
			this.applyAds(filterMap);
		}
		else if (relationType.equals("adsets")) {
			this.applyAdSets(filterMap);
		}
		else if (relationType.equals("adlabels")) {
			this.applyAdLabels(filterMap);
		}
		else if (relationType.equals("adimages")) {
			this.applyAdImages(filterMap);
		}
		else if (relationType.equals("attachments")) {
			this.applyAttachments(filterMap);
		}
		else if (relationType.equals("businesses")) {
			this.applyBusinesses(filterMap);
		}
		else if (relationType.equals("campaigns")) {
			this.applyCampaigns(filterMap);
		}
		else if (relationType.equals("comments")) {
			this.applyComments(filterMap);
		}
		else if (relationType.equals("events")) {
			this.applyEvents(filterMap);
		}
		else if (relationType.equals("groups")) {
			this.applyGroups(filterMap);
		}
		else if (relationType.equals("feed")) {
			this.applyFeed(filterMap);
		}
		else if (relationType.equals("inbox")) {
			this.applyInbox(filterMap);
		}
		else if (relationType.equals("insights")) {
			// Ad account insights and prebuilt reports go to applyInsights; any other insights
			// table goes to applyInsightsWithoutAdAccount.
			if (statement.getQuery().getTableName().toLowerCase().startsWith("adinsights") || prebuiltReport) {
				this.applyInsights(filterMap);
			}
			else {
				this.applyInsightsWithoutAdAccount(filterMap);
			}
		}
		else if (relationType.equals("leads")) {
			this.applyLeads(filterMap);
		}
		else if (relationType.equals("likes")) {
			this.applyLikes(filterMap);
		}
		else if (relationType.equals("messages")) {
			this.applyMessages(filterMap);
		}
		else if (relationType.equals("newsfeed")) {
			this.applyNewsfeed(authenticateAsPage, filterMap);
		}
		else if (relationType.equals("outbox")) {
			this.applyOutbox(filterMap);
		}
		else if (relationType.equals("pages")) {
			this.applyPages(authenticateAsPage, filterMap);
		}
		else if (relationType.equals("photos")) {
			this.applyPhotos(filterMap);
		}
		else if (relationType.equals("places")) {
			this.applyPlaces(filterMap);
		}
		else if (relationType.equals("posts")) {
			this.applyPosts(filterMap);
		}
		else if (relationType.equals("stats")) {
			this.applyStats(filterMap);
		}
		else if (relationType.equals("ratings")) {
			this.applyRatings(filterMap);
		}
		else if (relationType.equals("users")) {
			this.applyUsers(filterMap);
		}
		else if (currentRequest instanceof RelationRequest && filterMap.containsKey("id[=]") && !filterMap.containsKey("target[=]")) {
			currentRequest = new ObjectRequest();
		}
	}
	
	/**
	 * Writes Limit only when no limit value is present and limit is positive, so the first caller
	 * to write it wins. For example, applyPosts' default of 100 is skipped when execute already
	 * wrote 50 from maxRows.
	 */
	private void setLimit(String relationType, int limit) throws ApiException {
		if (StringUtil.isNullOrEmpty(requestParams.getValue("limit")) && limit > 0) {
			if (relationType.equals("comments") && limit <= 1000)
				requestParams.setValue("Limit", limit + "");
			else if (relationType.equals("posts") && limit <= 100)
				requestParams.setValue("Limit", limit + "");
			else if (limit > 0)
				requestParams.setValue("Limit", "" + limit);
		}
	}
	
	/**
	 * An "id =" filter fetches the single account. A target other than "me" switches the relation
	 * to owned_ad_accounts.
	 */
	private void applyAdAccountsRelation(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		
		if (!StringUtil.isNullOrEmpty(requestParams.getValue("target"))
				&& !requestParams.getValue("target").equals("me")) {
			requestParams.setValue("relationtype", "owned_ad_accounts");	
		}
	}
	
	/**
	 * Without a target, the connection's oauthclientid becomes the target; the error is raised
	 * only when both are empty. An optional business option is taken from the nested query.
	 */
	private void applyAuthorizedAdAccounts(Hashtable<String, String> filterMap) throws ApiException {
		if (StringUtil.isNullOrEmpty(targetId) && StringUtil.isNullOrEmpty(connection.getProperty("oauthclientid"))) {
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.", "authorizedadaccounts"); 
		}
		else if (StringUtil.isNullOrEmpty(targetId))
		{
			targetId = connection.getProperty("oauthclientid");
			requestParams.setValue("target", targetId);
		}
		String businessId = MetadataUtil.getQueryOption(statement.getQuery().getNestedQuery(), "business");
		if (!StringUtil.isNullOrEmpty(businessId)) {
			requestParams.setValue("business", businessId);
		}
		requestParams.setValue("isMarketingAPI", "true");
	}
	
	/**
	 * An "id =" filter fetches one creative; otherwise a target is required. The page size
	 * defaults to 200 through setLimit.
	 */
	private void applyAdCreatives(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "acreatives");
		}
		setLimit("adcreatives", 200);
	}
	
	/**
	 * Same rule as creatives: an "id =" filter or a target is required.
	 */
	private void applyAdSets(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "adsets");
		}
		requestParams.setValue("isMarketingAPI", "true");
	}

	/**
	 * Precedence: an "id =" filter, then a "scheduledreportid =" filter used as the target, then
	 * an existing target; only when none of these is present is an error raised.
	 */
	private void applyAdReportRuns(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (filterMap.containsKey("scheduledreportid[=]")) {
			targetId = filterMap.get("scheduledreportid[=]");
			requestParams.setValue("target", targetId);
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "You must specify a ScheduledReportId to retrieve scheduled report runs.");
		}
		else {
			requestParams.setValue("target", targetId);
		}
	}

	/**
	 * An "id =" filter fetches one schedule; otherwise the current target, expected to be an ad
	 * account, is required and written as target.
	 */
	private void applyAdReportSchedules(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "You must specify an AdAccountId to retrieve scheduled reports.");
		}
		else {
			requestParams.setValue("target", targetId);
		}
	}
	
	/**
	 * After the id-or-target check, every filter is scanned and an updatedtime lower bound (> or
	 * >=) becomes UpdatedSince. When both > and >= are given, the one enumerated last wins.
	 */
	private void applyAds(Hashtable<String, String> filterMap) throws ApiException {
		
		String columnName;
		String operator;
		String value;
		String key;
		
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		} else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.",
					"ads");
		}

		Enumeration<String> keys = filterMap.keys();
		
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			value = filterMap.get(key);
			columnName = key.substring(0, key.indexOf('['));
			operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

			if (columnName.equals("updatedtime") && (operator.equals(">") || operator.equals(">="))) {
				requestParams.setValue("UpdatedSince", value);
			}
		}
		requestParams.setValue("isMarketingAPI", "true");
	}
	
	/**
	 * Same id-or-target check and updatedtime-to-UpdatedSince mapping as applyAds.
	 */
	private void applyAdLabels(Hashtable<String, String> filterMap) throws ApiException {
		String columnName;
		String operator;
		String value;
		String key;
		
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		} else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.",
					"adlabels");
		}

		Enumeration<String> keys = filterMap.keys();
		
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			value = filterMap.get(key);
			columnName = key.substring(0, key.indexOf('['));
			operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

			if (columnName.equals("updatedtime") && (operator.equals(">") || operator.equals(">="))) {
				requestParams.setValue("UpdatedSince", value);
			}
		}
		requestParams.setValue("isMarketingAPI", "true");
	}
	
	/**
	 * Image listings always need a target; there is no single-id path here.
	 */
	private void applyAdImages(Hashtable<String, String> filterMap) throws ApiException {
		if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.");
		}
		requestParams.setValue("isMarketingAPI", "true");
	}
	
	/**
	 * Builds an InsightsRequest for the current target. Breakdowns and action breakdowns are each
	 * joined with commas (for example ["age", "gender"] becomes "age,gender") and validated
	 * together as one list. The method then sets the time range, filters, sort and attribution
	 * windows.
	 */
	private void applyInsights(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");
		
		if (!StringUtil.isNullOrEmpty(targetId)) {
		
			currentRequest = new InsightsRequest();
			
			Hashtable<String, List<String>> groupByValues = rowMapper.getBreakdownValues(statement.getQuery(), targetColumns);
			List<String> breakdowns = groupByValues.get("breakdowns");
			List<String> actionBreakdowns = groupByValues.get("action_breakdowns");
			
			String breakdownValue = "";
			String actionBreakdownValue = "";
			List<String> combinedBreakdowns = new ArrayList<String>();
			
			if (breakdowns != null) {
				for (String aBreakdown : breakdowns) {
					combinedBreakdowns.add(aBreakdown);
					breakdownValue = breakdownValue + ((breakdownValue.length() > 0 ? "," + aBreakdown : aBreakdown));
				}
			}
			
			if (actionBreakdowns != null) {
				for (String aBreakdown : actionBreakdowns) {
					combinedBreakdowns.add(aBreakdown);
					actionBreakdownValue = actionBreakdownValue + (actionBreakdownValue.length() > 0 ? "," + aBreakdown : aBreakdown);
				}
			}
			
			validateBreakdowns(combinedBreakdowns);
				
			// Called after the breakdowns are validated; it copies insights settings from filters
			// or defaults into extraParams.
			addInsightsSettings(filterMap);
			
			String sinceDate = "";
			String toDate = "";
			
			// A strict bound is checked before an inclusive one, and both give the same day. For
			// example, "datestart > D" and "datestart >= D" both make D the since date.
			if (filterMap.containsKey("datestart[>]")) {
				sinceDate = filterMap.get("datestart[>]");
			} else if (filterMap.containsKey("datestart[>=]")) {
				sinceDate = filterMap.get("datestart[>=]");
			}
			
			if (filterMap.containsKey("dateend[<]")) {
				toDate = filterMap.get("dateend[<]");
			} else if (filterMap.containsKey("dateend[<=]")) {
				toDate = filterMap.get("dateend[<=]");
			}
			
			if (!StringUtil.isNullOrEmpty(sinceDate)) {
				try {
					DateValue dateParser = new DateValue();
					DateValue dateFrom = dateParser.parse(sinceDate, false, true);
					// A missing end date falls back to now. Both dates are formatted yyyy-MM-dd,
					// and any parse failure becomes a ValidationException.
					DateValue dateTo = !StringUtil.isNullOrEmpty(toDate) ? 
							dateParser.parse(toDate, false, true) : DateValue.now();
					String timeInterval = "{'since':'" + dateFrom.format("yyyy-MM-dd") + "', 'until':'" + dateTo.format("yyyy-MM-dd") + "'}";
					requestParams.setValue("TimeInterval", timeInterval);
				}
				catch (Exception e) {
					throw new ValidationException(StringUtil.describeError(e));
				}
			}
			else if (filterMap.containsKey("datepreset[=]")) {
				requestParams.setValue("DatePreset", filterMap.get("datepreset[=]"));
			}
			
			// Sort and filter fragments are concatenated directly; default_summary is appended
			// after an '&' only when the fragment string is non-empty.
			String extraUrlParameters = "" + rowMapper.buildSortParameter(statement.getQuery(), targetColumns) + rowMapper.buildFilterParameter(statement.getQuery(), queryParameters, targetColumns);
			
			if (filterMap.containsKey("defaultsummary[=]")) {
				extraUrlParameters = (StringUtil.isNullOrEmpty(extraUrlParameters) ? "" : extraUrlParameters + "&") + (StringUtil.toBoolean(filterMap.get("defaultsummary[=]"), false) ? "default_summary=true" : "default_summary=false");
			}
			
			StringBuilder statuses = new StringBuilder();
			
			// Statuses come from an "adeffectivestatus =" filter, or else from its action
			// collection. Each status is upper-cased and quoted: "active,paused" gives
			// 'ACTIVE','PAUSED' inside an IN filter on ad.effective_status.
			if (filterMap.containsKey("adeffectivestatus[=]")) {
				for (String status : StringUtil.splitList(filterMap.get("adeffectivestatus[=]"), true)) {
					statuses.append((statuses.length() > 0 ? "," : "") + "'" + status.toUpperCase() + "'");
				}
			}
			else {
				List<String> statusList = rowMapper.actionCollections.get("adeffectivestatus");
				
				if (statusList != null && statusList.size() > 0) {
					for (String status : statusList) {
						statuses.append((statuses.length() > 0 ? "," : "") + "'" + status.toUpperCase() + "'");
					}
				}
			}
			
			if (statuses.length() > 0) {
				String filter = "[{'field':'ad.effective_status','operator':'IN','value':[" + statuses.toString() + "]}]";
				requestParams.setValue("Filter", filter);
			}
			
			if (!StringUtil.isNullOrEmpty(actionBreakdownValue))
				requestParams.setValue("ActionBreakdowns", actionBreakdownValue);
			
			if (!StringUtil.isNullOrEmpty(breakdownValue))
				requestParams.setValue("Breakdowns", breakdownValue);
			
			// Always written, possibly empty, which replaces any earlier ExtraUrlParameters value.
			requestParams.setValue("ExtraUrlParameters", extraUrlParameters);
			
			if (filterMap.containsKey("timeincrement[=]")) {
				requestParams.setValue("TimeIncrement", filterMap.get("timeincrement[=]"));
			}

			if (filterMap.containsKey("level[=]")) {
				requestParams.setValue("Level", filterMap.get("level[=]"));
			}

			// Without an explicit filter, windows are derived from the selected Action columns, in
			// column order, each added once. For example, columns Action7dView, Action1dClick and
			// Action7dView give "7d_view,1d_click".
			String attributionWindows = filterMap.get("actionattributionwindows[=]");
			
			if (StringUtil.isNullOrEmpty(attributionWindows)) {
				StringBuilder sb = new StringBuilder();
				
				for (ColumnRef colRef : statement.getMainQuery().getColumns()) {
					if (StringUtil.textEquals("Action1dClick", colRef.getName()) && sb.indexOf("1d_click") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("1d_click");
					}
					else if (StringUtil.textEquals("Action1dView", colRef.getName()) && sb.indexOf("1d_view") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("1d_view");
					}
					else if (StringUtil.textEquals("Action7dClick", colRef.getName()) && sb.indexOf("7d_click") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("7d_click");
					}
					else if (StringUtil.textEquals("Action7dView", colRef.getName()) && sb.indexOf("7d_view") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("7d_view");
					}
					else if (StringUtil.textEquals("Action28dClick", colRef.getName()) && sb.indexOf("28d_click") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("28d_click");
					}
					else if (StringUtil.textEquals("Action28dView", colRef.getName()) && sb.indexOf("28d_view") == -1) {
						sb.append((sb.length() != 0) ? "," : "").append("28d_view");
					}
				}
				attributionWindows = sb.toString();
			}
			
			if (!StringUtil.isNullOrEmpty(attributionWindows)) {
				requestParams.setValue("ActionAttributionWindows", attributionWindows);
			}
		}
		else {
			// Reached only when no target was resolved.
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.", "reportstats");
		}
	}
	
	/**
	 * For each name, a "name =" filter value wins. Otherwise a requestParams default is used, but
	 * only when the name has no action collection values; this keeps a per-value expansion from
	 * being overridden by a single default.
	 */
	private void addInsightsSettings(Hashtable<String, String> filterMap) throws ApiException {
		
		String defaultValue;
		
		for (String name : insightsParameterNames) {
			defaultValue = requestParams.getValue(name);
			if (filterMap.containsKey(name + "[=]")) {
				extraParams.put(name, filterMap.get(name + "[=]"));
			}
			else if (!StringUtil.isNullOrEmpty(defaultValue)) {
				List<String> columnValues = rowMapper.actionCollections.get(name);
				
				if (columnValues == null || columnValues.size() == 0) {
					extraParams.put(name, defaultValue);
				}
			}
		}
	}
	
	/**
	 * Businesses need neither an id nor a target here; an "id =" filter only switches to a
	 * single-object fetch.
	 */
	private void applyBusinesses(Hashtable<String, String> filterMap) throws ApiException {
		
		requestParams.setValue("isMarketingAPI", "true");

		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}

	}
	
	/**
	 * An "id =" filter or a target is required.
	 */
	private void applyCampaigns(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");

		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "campaigns");
		}
	}
	
	/**
	 * An "id =" filter or a target is required. The page size defaults to 1000 through setLimit.
	 */
	private void applyComments(Hashtable<String, String> filterMap) throws ApiException {
		
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "comments");
		}
		setLimit("comments", 1000);
	}
	
	/**
	 * Without an id or target, the request falls back to the token owner ("me"), which needs an
	 * access token.
	 */
	private void applyEvents(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
				throw ExceptionFactory.create("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", "events");
			}
			requestParams.setValue("Target", "me");
		}
	}
	
	/**
	 * Same fallback to "me" as events when neither an id nor a target is given.
	 */
	private void applyGroups(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
				throw ExceptionFactory.create("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", "groups");
			}
			requestParams.setValue("Target", "me");
		}
	}
	
	/**
	 * Without a target, the request goes to "me". Any field entry exactly equal to
	 * "likes.summary(true).limit(5)" is dropped, and the remaining entries are rejoined with ", ".
	 */
	private void applyFeed(Hashtable<String, String> filterMap) throws ApiException {
		String fields;
		
		if (StringUtil.isNullOrEmpty(targetId)) {
			if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
				throw ExceptionFactory.create("OperationException", "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.");
			}
			if (StringUtil.isNullOrEmpty(targetId)) {
				fields = requestParams.getValue("fields");
				if (fields.contains("likes.summary(true).limit(5)")) {
					String[] fieldArray = StringUtil.splitList(fields, true);
					StringBuilder sb = new StringBuilder();
					
					for (String aField : fieldArray) {
						if (!aField.equals("likes.summary(true).limit(5)"))
							sb.append((sb.length() > 0 ? ", " : "") + aField);
					}
					
					requestParams.setValue("fields", sb.toString());
				}
			}
			requestParams.setValue("Target", "me");
		}
	}
		
	/**
	 * Only an "id =" filter changes anything: it switches to a single-object fetch.
	 */
	private void applyInbox(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
	}
	
	/**
	 * An "id =" filter uses an InsightsIdRequest; otherwise a target is required.
	 */
	private void applyInsightsWithoutAdAccount(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");

		if (filterMap.containsKey("id[=]")) {
			currentRequest = new InsightsIdRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "insights");
		}
	}
	
	/**
	 * Filters are collected again from the query rather than taken from filterMap. Createdtime
	 * lower bounds become &start_time and upper bounds &end_time, both as timestamps. The result
	 * replaces ExtraUrlParameters, for example "&start_time=<ts>&end_time=<ts>", in Hashtable
	 * enumeration order.
	 */
	private void applyLeads(Hashtable<String, String> filterMap) throws ApiException {
		requestParams.setValue("isMarketingAPI", "true");
		
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "leads"); 
		}
		
		String columnName;
		String operator;
		String value;
		String key;
		String timeIntervals = "";
		
		Hashtable<String, String> queryParams = rowMapper.collectFilters(statement.getQuery(), queryParameters, targetColumns, false);
		
		Enumeration<String> keys = queryParams.keys();
		
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			value = queryParams.get(key);
			columnName = key.substring(0, key.indexOf('['));
			operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

			if (columnName.equalsIgnoreCase("createdtime")) {
				if (operator.equals(">") || operator.equals(">=")) {
					timeIntervals += "&start_time=" + StringUtil.parseDate(value, null).toTimestamp();
				}
				if (operator.equals("<") || operator.equals("<=")) {
					timeIntervals += "&end_time=" + StringUtil.parseDate(value, null).toTimestamp();
				}
			}
		}
		requestParams.setValue("ExtraUrlParameters", timeIntervals);
	}
	
	/**
	 * Without a target, the request falls back to "me", which needs an access token.
	 */
	private void applyLikes(Hashtable<String, String> filterMap) throws ApiException {
		
		if (StringUtil.isNullOrEmpty(targetId))
		{
			if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
				throw ExceptionFactory.create("OperationException", "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.");
			}
			requestParams.setValue("Target", "me");
		}
	}
	/**
	 * An "id =" filter or a target is required.
	 */
	private void applyMessages(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "messages");
		}
	}	
			
	/**
	 * When authenticating as a page, the relation is switched to feed; otherwise the parameters
	 * are left unchanged.
	 */
	private void applyNewsfeed(String authenticateAsPage, Hashtable<String, String> filterMap) throws ApiException {
		if (!StringUtil.isNullOrEmpty(authenticateAsPage)) {
			requestParams.setValue("RelationType", "feed");
		}
	}
	
	/**
	 * Same single-object switch on an "id =" filter as applyInbox.
	 */
	private void applyOutbox(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
	}
	
	/**
	 * Precedence: a parentid filter without an id lists that page's global_brand_children; an id
	 * filter fetches that page; the AuthenticateAsPage value is used as ID when no ID is set yet;
	 * otherwise, with no target at all, the relation becomes accounts.
	 */
	private void applyPages(String authenticateAsPage, Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("parentid[=]") && !filterMap.containsKey("id[=]")) {
			requestParams.setValue("Target", filterMap.get("parentid[=]"));
			requestParams.setValue("RelationType", "global_brand_children");
			currentRequest = new RelationRequest();
		}
		else if (filterMap.containsKey("id[=]")) {
			requestParams.setValue("ID", filterMap.get("id[=]")); 
		}
		else if (StringUtil.isNullOrEmpty(requestParams.getValue("ID")) && !StringUtil.isNullOrEmpty(authenticateAsPage)) {
			requestParams.setValue("ID", authenticateAsPage);
		}
		else
		{
			if (!filterMap.containsKey("target[=]") && StringUtil.isNullOrEmpty(targetId)) {
				requestParams.setValue("RelationType", "accounts");
				currentRequest = new RelationRequest();
			}
		}
	}
	
	/**
	 * Always a relation request: "photos" of the target when one is set, otherwise
	 * "photos/uploaded" with no target written here.
	 */
	private void applyPhotos(Hashtable<String, String> filterMap) throws ApiException {
		currentRequest = new RelationRequest();
		
		if (!StringUtil.isNullOrEmpty(targetId)) {
			requestParams.setValue("Target", targetId);
			requestParams.setValue("RelationType", "photos");
		}
		else {

			requestParams.setValue("RelationType", "photos/uploaded");
		}
	}
			
	/**
	 * Only an "id =" filter is handled; without one, the parameters are left unchanged.
	 */
	private void applyPlaces(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			requestParams.setValue("ID", filterMap.get("id[=]")); // Looks like this filter can go through as-is
			return;
		}
	}
	
	/**
	 * An "id =" filter or a target is required.
	 */
	private void applyStats(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
		}
		else if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "Either an Id or a target must be specified to retrieve {0}.", "stats");
		}
	}
	
	/**
	 * Attachments always need a target.
	 */
	private void applyAttachments(Hashtable<String, String> filterMap) throws ApiException {
		
		if (StringUtil.isNullOrEmpty(targetId)) {
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.");
		}
	}
	
	/**
	 * With an "id =" filter, one post is fetched and the exact "attachment" field entry is
	 * dropped. Without one, the target falls back to "me" (published_posts when authenticating as
	 * a page), and the likes summary field is dropped for "me" or a missing target. The page size
	 * defaults to 100.
	 */
	private void applyPosts(Hashtable<String, String> filterMap) throws ApiException {
		String fields = "";
		
		if (filterMap.containsKey("id[=]")) {
			currentRequest = new ObjectRequest();
			fields = requestParams.getValue("fields");
			if (fields.contains("attachment")) {
				String[] fieldArray = StringUtil.splitList(fields, true);
				StringBuilder sb = new StringBuilder();
				
				for (String aField : fieldArray) {
					if (!aField.equals("attachment")) {
						sb.append((sb.length() > 0 ? ", " : "") + aField);
					}
				}
				requestParams.setValue("fields", sb.toString());				
			}
		}
		else {
			if (StringUtil.isNullOrEmpty(targetId)) {
				if (StringUtil.isNullOrEmpty(ConnectionHelper.getAccessToken(connection))) {
					throw ExceptionFactory.create("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", "users");
				}
				requestParams.setValue("Target", "me");
				if (!StringUtil.isNullOrEmpty(connection.getProperty("AuthenticateAsPage"))) {
					requestParams.setValue("RelationType", "published_posts");
				}
			}
			
			// targetId is not updated when Target is set to "me" above, so this test covers both
			// that fallback and an explicit "me" target.
			if (StringUtil.isNullOrEmpty(targetId) || targetId.equals("me")) {
				fields = requestParams.getValue("fields");
				if (fields.contains("likes.summary(true).limit(5)")) {
					String[] fieldArray = StringUtil.splitList(fields, true);
					StringBuilder sb = new StringBuilder();
					
					for (String aField : fieldArray) {
						if (!aField.equals("likes.summary(true).limit(5)")) {
							sb.append((sb.length() > 0 ? ", " : "") + aField);
						}
					}
					
					requestParams.setValue("fields", sb.toString());
				}
			}
		}
		
		setLimit("posts", 100);
	}
	
	/**
	 * Requires a "target =" filter specifically; a cached or looked-up targetId is not enough.
	 */
	private void applyRatings(Hashtable<String, String> filterMap) throws ApiException {
		if (filterMap.containsKey("target[=]")) {
			currentRequest = new RelationRequest();
		}
		else {
			throw ExceptionFactory.create("OperationException", "A target must be specified to perform this operation.", "ratings");
		}
	}
	
	/**
	 * Without an "id =" filter, ID is set to "me"; with one, the ID written by buildParameters is
	 * kept.
	 */
	private void applyUsers(Hashtable<String, String> filterMap) throws ApiException {
		if (!filterMap.containsKey("id[=]")) {
			requestParams.setValue("ID", "me");
		}
	}
	
	/**
	 * Expects a WrappedFilterContext and appends its request item to batchResults on every call,
	 * with no check for duplicates.
	 */
	@Override
	public void addRequest(FilterContext filterOpts) throws ApiException {
		RequestItem requestItem = ((WrappedFilterContext)filterOpts).getRequestItem();
		batchResults.add(requestItem);
	}
}
