/*
 * Runs insights-style requests against a graph API and turns the returned rows into output rows
 * committed to the ExecutionContext. configure must run first: it copies the connection, query,
 * parameters and throttle settings from the context into fields that later steps share. execute,
 * executeThrottled or executeAsync send requests through executeRequest and then read the rows
 * from batchResults. processResults maps each row onto the columns loaded by loadTargets, commits
 * it, and stores a paging marker in the context between calls. Throttle state lives in a static
 * map shared by every instance; the public helpers build URLs and auth parameters and check
 * selections.
 */
package PelveDex;

import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class AbstractInsightsExecutor {
	/**
	 * Values under these names are copied from the context into both parameter sets by
	 * copyRequestParams, but only when they are non-empty.
	 */
	protected static final String[] paramNames = new String[] {
			"Target", "Period", "FromDateTime", "ToDateTime", "offset",
			"Mailbox", "Distance", "TaggedUser", "LocationUser"
	};
	
	/**
	 * Rows of the most recent request, cast to ResultRow wherever read; executeRequest clears it
	 * before each send, so rows from an earlier request are not mixed in.
	 */
	protected Vector batchResults = new Vector();
	protected ExecutionContext context = null;
	protected FilterContext requestParams = null;
	protected ConnectionConfig connection = null;
	protected QueryDefinition query;
	protected QueryContext queryParameters;
	protected Hashtable<String, String> extraParams = new Hashtable<String, String>();
	protected FacebookFilterBuilder rowMapper;
	
	/**
	 * Static, so throttle state persists across instances and queries; the key is the access token
	 * plus the throttle header name.
	 */
	private static Hashtable<String, ThrottleEntry> throttleCache = new Hashtable<String, ThrottleEntry>();
	protected ColumnMetadata targetColumns;
	
	protected FilterContext fieldValues = null;
	protected RequestSigner currentRequest = null;
	protected String targetId = "";
	protected String searchTerms = "";
	
	/**
	 * Row cap across pages; 0 means no cap, and applyRowLimit sets it from the query's LIMIT.
	 */
	protected int maxRows = 0;
	
	/**
	 * Defaults used when the connection gives no ThrottleMaxPercent, ThrottleSeconds,
	 * MaximumRequestRetries or RetryWaitTime; configure replaces them.
	 */
	private double throttleMaxPercent = 95.0;
	private int maxRetries = 5;
	private int retryWaitTime = 0;
	private int throttleSeconds = 10;
	
	/**
	 * When true, execute throttles with the ads insights header regardless of the table name.
	 */
	protected boolean prebuiltReport = false;
	
	/**
	 * Per-key throttle record: when the last request was sent and the usage percent taken from the
	 * last response header.
	 */
	class ThrottleEntry {
		public DateValue lastRequestTime = null;
		public double throttlePercent = 0.0;
	}
	
	protected void initialize(ExecutionContext context) throws ApiException {
		configure(context, true);
	}
	
	/**
	 * Must run before any method that uses connection, query or requestParams, since it sets them;
	 * connection must be present because its settings are read unconditionally, while a null query
	 * is tolerated here.
	 */
	protected void configure(ExecutionContext context, boolean parseParams) throws ApiException {
		this.context = context;
		this.rowMapper = new FacebookFilterBuilder();
		connection = (ConnectionConfig)context.getAttribute("connection");
		query = (QueryDefinition)context.getAttribute("query");
		queryParameters = (QueryContext)context.getAttribute("parameters");	
		
		requestParams = context.getRequestParams();
		StringUtil.applySettings(context.getSettings(), requestParams, false);
		
		throttleSeconds = connection.getInt("ThrottleSeconds", throttleSeconds);
		// The current field value is passed as the fallback, so a missing setting keeps the
		// default of 95.0.
		throttleMaxPercent = StringUtil.parseDouble(connection.get("ThrottleMaxPercent"), throttleMaxPercent, StringUtil.NUMBER_FORMAT);
		StringUtil.setDefaults(requestParams, BreakdownConstants.SETTING_NAMES, BreakdownConstants.SETTING_DEFAULTS, BreakdownConstants.SETTING_TYPES, BreakdownConstants.SETTING_FLAGS, "EQUALS", null, null, "json");
		
		InsightsHelper.prepare(context, requestParams);
		searchTerms = InsightsHelper.getSearchTerms(connection, query != null ? query.getStatement() : null);
        targetId = InsightsHelper.getTarget(connection, query != null ? query.getStatement() : null);
        // Enhanced SQL support defaults to true; applyRowLimit honours the query's LIMIT only
        // while it is on.
        rowMapper.setSupportEnhancedSql(StringUtil.parseBoolean(requestParams.get("SupportEnhancedSQL"), true));
        maxRetries = connection.getInt("MaximumRequestRetries", maxRetries);
        retryWaitTime = connection.getInt("RetryWaitTime", retryWaitTime);
	}

	/**
	 * Waits before sending when the last response for the same token and header reported usage at
	 * or above throttleMaxPercent, then records the new usage. Example: a header value of 0.97 is
	 * stored as 97.0, so with the default limit of 95 the next call waits until 10 seconds have
	 * passed since this request was sent.
	 */
	protected void executeThrottled(RequestSigner request, FilterContext gParams, TokenHandler tokenHandler, String throttleHeader) throws ApiException {
		InsightsHelper.authorize(context, connection, gParams);
		ThrottleEntry thisOne = null;
		String tokenId = connection.get("oauthaccesstoken") + "_" + throttleHeader;
		
		if (throttleCache.containsKey(tokenId)) {
			thisOne = throttleCache.get(tokenId);
			if (thisOne.throttlePercent >= throttleMaxPercent) {
				// Polls once a second instead of sleeping the whole remainder; an interrupt is
				// swallowed and the loop simply re-checks the elapsed time.
				while ((DateValue.now().toUnixTime() - thisOne.lastRequestTime.toUnixTime()) < throttleSeconds) {
					try { Thread.sleep(1000); } catch(InterruptedException ie) {}
				}
			}
		} else {
			// A new entry starts at 0 percent, so the first request for a key never waits.
			thisOne = new ThrottleEntry();
			thisOne.lastRequestTime = DateValue.now();
			throttleCache.put(tokenId, thisOne);
		}
		
		// Stamped before sending, so the wait window is measured from the start of the request,
		// not its end.
		thisOne.lastRequestTime = DateValue.now();
		executeRequest(request, gParams, tokenHandler);
		
		if (batchResults.size() > 0) {
			// The header value is read from the first row of the batch.
			String headerVal = ((ResultRow)batchResults.get(0)).get(throttleHeader);
			if (!StringUtil.isNullOrEmpty(headerVal)) {
				// The header is scaled by 100 to a percent; an unparsable value falls back to 0.0,
				// which removes any wait on the next call.
				thisOne.throttlePercent = StringUtil.parseDouble(headerVal, 0.0, StringUtil.NUMBER_FORMAT) * 100;
			}
		}
	}
	
	/**
	 * Resets batchResults and sends the request through the context; callers read the rows from
	 * batchResults afterwards. With no context nothing is sent and batchResults stays empty.
	 */
	protected void executeRequest(RequestSigner request, FilterContext gParams, TokenHandler tokenHandler) throws ApiException {
		if (batchResults == null) {
			batchResults = new Vector();
		} else {
			batchResults.clear();
		}
		
		InsightsHelper.authorize(context, connection, gParams);
		if(context != null) {
			context.send(request, gParams, tokenHandler, context.getRequestParams());
		}
	}
	
	/**
	 * Leaves maxRows at 0, meaning no cap, when enhanced SQL is off or the LIMIT count is not
	 * positive.
	 */
	protected void applyRowLimit() throws ApiException {
		if (rowMapper.supportsEnhancedSql() && this.query.getLimit().getCount() > 0)
			this.maxRows = this.query.getLimit().getCount();
	}
	
	/**
	 * Loads the set of columns available for the query target as metadata.
	 * 
	 * @throws ApiException
	 */
	public void loadTargets() throws ApiException {		
		Request target = query.getStatement().getRequest();
		ColumnInfo[] cols = ColumnLoader.loadColumns((GraphConnection)connection, target.getCatalog(), target.getSchema(), target.getTable());
		// loadTargets must run before populateFieldParams or processResults, which both read
		// targetColumns.
		this.targetColumns = new ColumnMetadata(cols);
	}
	
	/**
	 * Takes the values given for the fields in the query text
	 * and adds them as field parameters of the request.
	 * 
	 * @return always true
	 * @throws ApiException
	 */
	protected boolean populateFieldParams() throws ApiException {
		int mediaProcessed = 0;
		ColumnLoader.checkColumn(query.getStatement().getColumns(), "target");
		
		for (ColumnRef col : query.getStatement().getColumns()) {
			// Only field references whose name is a known target column become parameters; the
			// rest are skipped without error.
			if (!(col instanceof FieldRef) || !this.targetColumns.contains(col.getName()))
				continue;
			
			ColumnInfo thisCol = this.targetColumns.getColumn(col.getName());
			String fieldName = thisCol.getName().toLowerCase();
			
			// Compared in lowercase, so read-only columns and the key columns target, accountid
			// and id are skipped in any letter case.
			if (thisCol.isReadOnly() || fieldName.equals("target") || fieldName.equals("accountid") || fieldName.equals("id") )
				continue;
				
			String val = null;
			// fieldName returns to its original case for the Posts comparisons that follow.
			fieldName = thisCol.getName();
			String internalName = thisCol.getProperty("other:internalcolumnname");
			val = col.getExpression().getResult().asString(null);
			
			if (val != null) {
				// FieldType# is set per column, while FieldName and Fieldvalue are added in step
				// so each name stays paired with its value by position. Columns whose value is
				// null add nothing.
				requestParams.set("FieldType#", FieldTypes.getTypeName(thisCol.getDataType()));
				if (StringUtil.equalsIgnoreCase(targetColumns.getTableName(0), "Posts")) {
					// For Posts, the first ObjectId with a value becomes attached_media in JSON
					// form: ObjectId 123 is sent as [{"media_fbid":"123"}]. After that
					// mediaProcessed is 1, so later Link, Name, Description or Picture columns
					// keep their internal column name instead of the lowercased field name.
					if (StringUtil.equalsIgnoreCase(fieldName, "ObjectId") && mediaProcessed == 0) {
						internalName = "attached_media";
						val = "[{\"media_fbid\":\"" + val + "\"}]";
						mediaProcessed = 1;
					} else if (mediaProcessed == 0 && (StringUtil.equalsIgnoreCase(fieldName, "Link") || 
							StringUtil.equalsIgnoreCase(fieldName, "Name") || StringUtil.equalsIgnoreCase(fieldName, "Description") ||
							StringUtil.equalsIgnoreCase(fieldName, "Picture"))) {
						internalName = fieldName.toLowerCase();
					}
				}
				requestParams.add("FieldName", internalName);
				requestParams.add("Fieldvalue", val);
			}
		}
		
		return true;
	}

	/**
	 * Same as processResults with no table mapping and no filter builder, so internal names
	 * containing col. are looked up as stored.
	 */
	protected void fetchResults(boolean getCount) throws ApiException {
		processResults(null, null, getCount);
	}

	protected void processResults(Hashtable<String, String> tableMapping, FacebookFilterBuilder facebookFilterBuilder, boolean getCount) throws ApiException {
		int rowCount = 0;	
		// "rows@next" holds "<next page>|<rows returned so far>"
		if (!StringUtil.isNullOrEmpty(context.getValue("rows@next")) && context.getValue("rows@next").indexOf("|") > 0) {
			String[] rowValues = StringUtil.split(context.getValue("rows@next"), "|");
			rowCount = Integer.parseInt(rowValues[1]);
		}
		
		DateValue executionTime = new DateValue(); 
		// Values already in the context take precedence over request parameters for the date
		// range.
		String fromDateTime = context.getValue("fromdatetime") == null ? requestParams.get("fromdatetime") : context.getValue("fromdatetime");
		String toDateTime = context.getValue("todatetime") == null ? requestParams.get("todatetime") : context.getValue("todatetime");
		DateValue fromDate = null;
		DateValue endDate = null;
		
		// target and searchterms are written onto every output row later through extraParams.
		if (!StringUtil.isNullOrEmpty(targetId))
			extraParams.put("target", targetId);
		
		if (!StringUtil.isNullOrEmpty(searchTerms))
			extraParams.put("searchterms", searchTerms);
		
		if (!StringUtil.isNullOrEmpty(fromDateTime))
			fromDate = executionTime.parse(fromDateTime, false, true);
		
		if (!StringUtil.isNullOrEmpty(toDateTime))
			endDate = executionTime.parse(toDateTime, false, true);
		
		String[] fields = new String[]{ "" };
		if (fieldValues != null)
			fields = fieldValues.getNames();
		
		// With getCount, a row carrying @affectedrows (the batch size) is committed ahead of the
		// data rows.
		if (getCount) {
			context.setValue("@affectedrows", "" + batchResults.size());
			context.commitRow();
		}
		
		for (int i = 0; i < batchResults.size(); i++) {
			ResultRow tempRow = (ResultRow)batchResults.get(i);
			// Flattens the actions list: the n-th actions_action_type is paired with the n-th
			// actions_value (getAt is 1-based) and stored under a column name built from the
			// action type.
			int actionLength = tempRow.count("actions_action_type");
			for (int a = 0; a < actionLength; a++) {
				String actionType = tempRow.getAt("actions_action_type", a + 1);
				String actionValue = tempRow.getAt("actions_value", a + 1);	
				
				String actionName = StringUtil.toColumnName(actionType);		
				tempRow.set(actionName, actionValue);
			}
			
			for (int h = 0; h < targetColumns.getColumnCount(); h++) {
				String cName = targetColumns.getProperty(h, "other:internalcolumnname");
				if (StringUtil.isNullOrEmpty(cName))
					continue;
				
				// Internal names containing col. are templates: text before col. is a prefix, the
				// rest is the column name, which is split again at the first character with code
				// 95 into name and suffix, the suffix keeping that character. Example: pcol.abc
				// gives prefix p, column abc and no suffix.
				if (cName.indexOf("col.") > -1) {
					String prefix = cName.indexOf("col.") == 0 ? "" : cName.substring(0, cName.indexOf("col."));
					String colName = cName.substring(cName.indexOf("col.") + 4);
					String suffix = "";
					
					if (colName.indexOf(95) > -1) {
						suffix = colName.substring(colName.indexOf(95));
						colName = colName.substring(0, colName.indexOf(95));
					}
					
					// With a filter builder, each candidate action value is tried as prefix plus
					// snake-case value plus suffix; the first name with a non-empty value in the
					// row wins, and the chosen value is also written under the bare column name.
					// If none match, cName stays the template.
					if  (facebookFilterBuilder != null && facebookFilterBuilder.actionCollections.get(colName) != null) {
						List<String> matchValues = facebookFilterBuilder.actionCollections.get(colName);
						for (String aVal : matchValues) {
							String newName = prefix + toSnakeCase(aVal) + suffix;
							if (!StringUtil.isNullOrEmpty(tempRow.get(newName))) {
								cName = newName;
								tempRow.set(colName, aVal);
								break;
							}
						}
					} else if (tableMapping != null) {
						// Without a builder, the column's value comes from the table mapping or
						// its default parameter, and the lookup name is built the same way.
						String trial = getParamValue(colName, tableMapping, requestParams);
						cName = prefix + toSnakeCase(trial) + suffix;
					}					
				}
				
				String val = tempRow.get(cName);
				// Numeric values in TIMESTAMP or DATE columns become a date plus time string, and in
				// TIME columns only HH:mm:ss.
				if ((targetColumns.getDataType(h) == Types.TIMESTAMP || targetColumns.getDataType(h) == Types.DATE) && !StringUtil.isNullOrEmpty(val) && StringUtil.isNumeric(val)) {
					DateValue tm = DateValue.fromTimestamp(StringUtil.parseLong(val, 0), true);
					val = tm.getDatePart() + " " + tm.getTimePart();
				} else if (targetColumns.getDataType(h) == Types.TIME && !StringUtil.isNullOrEmpty(val) && StringUtil.isNumeric(val)) {
					DateValue tm = DateValue.fromTimestamp(StringUtil.parseLong(val, 0), true);
					val = tm.format("HH:mm:ss");
				}
				
				// The possibly converted value is stored under the column's own name, so the
				// output row built below carries it.
				tempRow.set(targetColumns.getColumnName(h), val);
			}
			
			// Field values are set on the context for each row, before the row is committed.
			if (fieldValues != null) {
				for (int f = 0; f < fields.length; f++) {
					context.setValue(fields[f], fieldValues.get(fields[f]));
				}
			}
			
			ResultCollector resultCollector = context.getOutput();
			ResultRow outputRow = resultCollector.newRow();
			outputRow.setValues(tempRow.getValues());
			
			// rowCount counts rows across pages, so maxRows limits the whole result. With maxRows
			// 50 and a resumed count of 48, two more rows are emitted, the second stores no next
			// page, and the loop stops.
			rowCount++;
			if (!StringUtil.isNullOrEmpty(outputRow.getAt("Nextpage", 1))) {
				boolean proceed = true;
				
				if (maxRows > 0) {
					if ((maxRows - rowCount) <= 0)
						proceed = false;
				}
					
				if (proceed)
					context.setValue("rows@next", outputRow.getAt("Nextpage", 1) + "|" + rowCount);
			}
			
			// extraParams entries are set for each row before it is committed.
			for (Enumeration extraItems = this.extraParams.keys(); extraItems.hasMoreElements();) {
				String extraItem = (String)extraItems.nextElement();
				this.context.setValue(extraItem, this.extraParams.get(extraItem));
			}
			
			context.commitRow();
			// Stops the batch once the cap is reached; with maxRows 0 every batch row is emitted.
			if (rowCount >= maxRows && maxRows > 0)
				break;
		}
	}
	
	/**
	 * Copies each name in paramNames whose context value is non-empty into both gParams and
	 * requestParams; names with empty values leave existing entries untouched.
	 */
	public static void copyRequestParams(FilterContext gParams, ExecutionContext context, FilterContext requestParams) throws ApiException {
		for (int i = 0; i < paramNames.length; i++) {
			String temp = paramNames[i];
			if (!StringUtil.isNullOrEmpty(context.getValue(temp))) {
				gParams.set(temp, context.getValue(temp));
				requestParams.set(temp, context.getValue(temp));
			}
		}
	}
	
	/**
	 * Executes async report requests and handles the polling to check on the progress of
	 * potentially long-running ad account insights processes.
	 * 
	 * @throws ApiException
	 */
	protected void executeAsync(Hashtable<String, String> tableMapping, TokenHandler tokenHandler) throws ApiException {
		boolean useAsync = false;
		
		// Async mode is opt-in through the useasync[=] mapping entry; without it the call behaves
		// like execute.
		if (tableMapping.containsKey("useasync[=]"))
			useAsync = StringUtil.parseBoolean(tableMapping.get("useasync[=]"), useAsync);
		
		if (!useAsync) {
			execute(tokenHandler);
			return;
		}
		
		InsightsHelper.authorize(context, connection, requestParams);
		// An empty rows@next marks the first page: a report is created and polled. Later pages
		// skip straight to a GET of the insights.
		if (StringUtil.isNullOrEmpty(context.getValue("rows@next"))) {
			RequestSigner original = currentRequest;
			requestParams.set("method", "POST");
			// The POST uses the caller's currentRequest, and its first result row must carry
			// report_run_id.
			executeRequest(currentRequest, requestParams, tokenHandler);
			
			requestParams.set("method", "GET");
			String asyncId = ((ResultRow)batchResults.get(0)).get("report_run_id");
			requestParams.set("relationtype", "");
			
			int completePercent = 0;
			String taskStatus = "";
			// AsyncTimeout is in seconds and defaults to 300; with the 5-second sleep below, that
			// allows about 60 polls.
			long killTime = DateValue.now().toUnixTime() + connection.getInt("AsyncTimeout", 5 * 60);
			currentRequest = new AsyncRunSigner();
			
			// These four values are saved and cleared so the status polls do not send them, and
			// they are restored once the report completes.
			String fields = requestParams.get("Fields");
			String fromDate = requestParams.get("Fromdatetime");
			String toDate = requestParams.get("ToDateTime");
			String extraUrlParameters = requestParams.get("ExtraUrlParameters");
			
			requestParams.set("ID", asyncId);
			requestParams.set("Fields", null);
			requestParams.set("Fromdatetime", null);
			requestParams.set("ToDateTime", null);
			requestParams.set("ExtraUrlParameters", null);
			
			do {
				batchResults.clear();
				executeRequest(currentRequest, requestParams, tokenHandler);
				ResultRow currentResult = (ResultRow)batchResults.get(0);
				
				if (!StringUtil.isNullOrEmpty(currentResult.get("async_percent_completion")))
					completePercent = StringUtil.parseInt(currentResult.get("async_percent_completion"));
				
				if (!StringUtil.isNullOrEmpty(currentResult.get("async_status")))
					taskStatus = currentResult.get("async_status");
				
				// Done only when the percentage reaches 100 and the status contains Completed; the
				// results are then fetched with the report run id as Target, and the saved values
				// are put back before returning. A status containing Skipped or Failed throws
				// AsyncFailed at once.
				if (completePercent == 100 && taskStatus.contains("Completed")) {
					String target = requestParams.get("Target");
					requestParams.set("Target", asyncId);
					requestParams.set("RelationType", "insights");
					currentRequest = new InsightsRequestSigner();
					batchResults.clear();
					requestParams.remove("ExtraUrlParameters");
					
					executeRequest(currentRequest, requestParams, tokenHandler);
					currentRequest = original;
					requestParams.set("ID", "");
					requestParams.set("method", "GET");
					requestParams.set("Target", target);
					requestParams.set("Fields", fields);
					requestParams.set("Fromdatetime", fromDate);
					requestParams.set("ToDateTime", toDate);
					requestParams.set("ExtraUrlParameters", extraUrlParameters);
					return;
				} else if (taskStatus.contains("Skipped") || taskStatus.contains("Failed"))
					throw new ApiException("AsyncFailed", "Async task failed: " + taskStatus);
				
				// Any other status waits 5 seconds before the next poll; the deadline is checked
				// only after the sleep.
				try {
					Thread.sleep(5000);
				} catch(Exception e) {}
			} while (DateValue.now().toUnixTime() < killTime);
			
			// Reached when killTime passes without completion or failure.
			throw new ApiException("Timeout", "Timed out waiting for a response from the Asynchronous service.");
		}
		
		requestParams.set("method", "GET");
		executeRequest(new InsightsRequestSigner(), requestParams, tokenHandler);
	}

	/**
	 * The table name picks the throttle header. Adinsights tables, or prebuilt reports, use the ads
	 * insights header. Other ad tables except adscheduled ones, plus campaigns, use the ad account
	 * usage header. All others are not throttled. Since && binds tighter than ||, campaigns
	 * matches on its own.
	 */
	protected void execute(TokenHandler tokenHandler) throws ApiException {
		if (query.getStatement().getTableName().toLowerCase().startsWith("adinsights") || prebuiltReport)
			executeThrottled(currentRequest, requestParams, tokenHandler, "x-fb-ads-insights-throttle");
		else if (query.getStatement().getTableName().toLowerCase().startsWith("ad") && !query.getStatement().getTableName().toLowerCase().startsWith("adscheduled") || query.getStatement().getTableName().toLowerCase().equals("campaigns"))
			executeThrottled(currentRequest, requestParams, tokenHandler, "x-ad-account-usage");
		else
			executeRequest(currentRequest, requestParams, tokenHandler);
	}
	
	
	/**
	 * Lowercases the string, inserting an underscore before each uppercase letter after the first
	 * character, and before the first digit unless an underscore was just inserted at the previous
	 * position. Examples: ActionType gives action_type, Video10Sec gives video_10_sec, aB1 gives
	 * a_b1; null or empty gives an empty string.
	 */
	public static String toSnakeCase(String str) {
		if (StringUtil.isNullOrEmpty(str))
			return "";
		
		String smallStr = str.toLowerCase();
		StringBuilder buffer = new StringBuilder(str.length());
		int last = -1;
		boolean found = false;

		for (int i = 0; i < str.length(); i++) {
			char current = str.charAt(i);
			// found is assigned inside the condition, so the first digit uses up the digit rule
			// even when no underscore is added, and later digits never get one; an uppercase
			// letter short-circuits before that assignment.
			if (i > 0 && (current >= 'A' && current <= 'Z' ||
					found == false && (found = (current >= '0' && current <= '9')) && last < i - 1))			
			{
				buffer.append("_");
				last = i;
			}
			buffer.append(smallStr.charAt(i));			
		}
		return buffer.toString();
	}
	
	public String getGraphUrl(FilterContext requestParams) throws ApiException {
		// formatApiUrl replaces the template's %1$s with the API version.
		return formatApiUrl("https://graph.facebook.com/v%1$s/", requestParams); 
	}
	
	/**
	 * Uses MarketingAPIVersion when IsMarketingAPI parses true, otherwise GraphAPIVersion; version
	 * 19.0 turns v%1$s/ into v19.0/.
	 */
	public String formatApiUrl(String url, FilterContext requestParams) throws ApiException  {
		if (StringUtil.parseBoolean(requestParams.get("IsMarketingAPI"), false))
			return String.format(url, requestParams.get("MarketingAPIVersion"));
		else
			return String.format(url, requestParams.get("GraphAPIVersion"));
	}
	
	public String appendAuthParams(FilterContext requestParams, String requestURL) throws ApiException {
		String operation = requestParams.get("opname");
		String appSecret = requestParams.get("client_secret");
		String accessToken = requestParams.get("AccessToken");
				
		// access_token is added only if the URL lacks one and the token is non-empty. The
		// separator depends on opname: GetRelationship, InsertOperation and GetReport use &,
		// DeleteOperation uses ?, Search and GetInsight choose by whether the URL already has ?,
		// and any other operation gets no token.
		if (requestURL.indexOf("access_token=") < 0 && !StringUtil.isNullOrEmpty(accessToken)) {
			if ("GetRelationship".equals(operation) || "InsertOperation".equals(operation) || "GetReport".equals(operation))
				requestURL += ("&access_token=" + StringUtil.urlEncode(accessToken));
			else if ("DeleteOperation".equals(operation))
				requestURL += ("?access_token=" + StringUtil.urlEncode(accessToken));	
			else if ("Search".equals(operation) || "GetInsight".equals(operation))
				requestURL += ((requestURL.indexOf('?') == -1 ? "?" : "&") + "access_token=" + StringUtil.urlEncode(accessToken));
		}
		
		// appsecret_proof is added whenever a token and app secret are both present, unless
		// UseAppsecretProof is false. It is an HMAC over the token and secret, encoded by ByteUtil
		// and then URL-encoded; only BaseSearch chooses its separator, others append with &. Any
		// failure is rethrown as ValidationException.
		if (!StringUtil.isNullOrEmpty(accessToken) && !StringUtil.isNullOrEmpty(appSecret) && StringUtil.parseBoolean(requestParams.get("UseAppsecretProof"), true))
		{
			try {
				byte[] hashedToken = HmacUtil.hmac(StringUtil.toBytes(accessToken), StringUtil.toBytes(appSecret));
				String proof = StringUtil.fromBytes(ByteUtil.encode(hashedToken, 8));
				
				if ("BaseSearch".equals(operation)) {
					requestURL += ((requestURL.indexOf('?') == -1 ? "?" : "&") + "appsecret_proof=" + StringUtil.urlEncode(proof));
				} else {
					requestURL += ("&appsecret_proof=" + StringUtil.urlEncode(proof));
				}
			} catch(Exception ex) {
				throw new ValidationException(ex);
			}
		}
		return requestURL;
	}

	/**
	 * Looks up the lowercased name with a [=] suffix in tableMapping, else the request parameter
	 * named by the original name plus default. Example: Level checks level[=], then Leveldefault.
	 */
	public static String getParamValue(String fieldName, Hashtable<String, String> tableMapping, FilterContext requestParams) throws ApiException {
		String value = "";
		if (tableMapping.containsKey(fieldName.toLowerCase() + "[=]"))
			value = tableMapping.get(fieldName.toLowerCase() + "[=]");
		else
			value = requestParams.get(fieldName + "default");
		
		return value;
	}
	
	/**
	 * Returns the parameter, or throws a CoreException naming the parameter and operation when it
	 * is null or empty.
	 */
	public String requireParam(String paramName, FilterContext params, String operation) throws ApiException {
		if (StringUtil.isNullOrEmpty(params.get(paramName)))
			throw ExceptionFactory.create("CoreException", "The [{0}] must be specified to execute a {1} operation.", paramName, operation);
		
		return params.get(paramName);
	}
	
	/**
	 * Returns true only when both target and id are missing. Empty selections count as neither
	 * missing; a field absent from the selections counts as missing; a selected field counts as
	 * missing only when its [=] mapping exists and is empty or NULL in any case. Example:
	 * selections id,name with no mappings leave target missing but id present, so the result is
	 * false.
	 */
	public static boolean isTargetAndIdMissing(Hashtable<String, String> tableMapping, String selections, Hashtable<String, ArrayList<String>> tableParamMapping) {
		boolean targetMissing = true;
		boolean idMissing = true;
		if (!StringUtil.isNullOrEmpty(selections))
		{
			List<String> selectedFields = StringUtil.toList(StringUtil.split(selections.toLowerCase(), ","));
			if (selectedFields.contains("target"))
			{
				targetMissing = (tableMapping.containsKey("target[=]") && (tableMapping.get("target[=]").equals("") || StringUtil.equalsIgnoreCase(tableMapping.get("target[=]"), "NULL")));
				// A target that passed the mapping check still counts as missing when
				// tableParamMapping holds an empty list for it.
				if (!targetMissing && tableParamMapping != null && tableParamMapping.containsKey("target"))
					targetMissing = (tableParamMapping.get("target").size() == 0);
			}
			
			if (selectedFields.contains("id"))
				idMissing = (tableMapping.containsKey("id[=]") && (tableMapping.get("id[=]").equals("") || StringUtil.equalsIgnoreCase(tableMapping.get("id[=]"), "NULL")));
		}
		else
		{
			targetMissing = false;
			idMissing = false;
		}
		
		return idMissing && targetMissing;
	}
	
	/**
	 * Numeric strings are taken as Unix timestamps and returned unchanged; anything else is parsed
	 * as a date and converted to Unix time.
	 */
	public String toTimestamp(String time) throws ApiException {
		try {
			Long.parseLong(time);
			return time;
		} catch(Exception e) {
			return "" + DateValue.fromString(time, false, true).toUnixTime();
		}
	}
	
	public String formatDateTime(DateValue executionTime, String val) throws ApiException, ParseException {
		return executionTime.parse(val, false, true).format("yyyy-MM-dd'T'HH:mm:sszzz");
	}
	
	/**
	 * Runs a secondary query with the given params and returns the first record's id, or an empty
	 * string when there are no records or the id is empty.
	 */
	protected String getFirstId(FilterContext params) throws ApiException {
		String output = "";
		FilterContext[] nextReturn = this.context.fetchRecords(new FacebookQueryExecutor(), params);
		if (nextReturn.length > 0) {
			FilterContext firstResult = nextReturn[0];
			output = StringUtil.isNullOrEmpty(firstResult.get("id")) ? "" : firstResult.get("id");
		}
		
		return output;
	}
	
	/**
	 * access_token is masked only for URLs containing /accounts?.
	 */
	public static void configureRequest(OfflineTestHost server, String url) {
		server.setEnabled(true);
		server.setUrl(url);
		server.setContentType("application/json");
		if (url.indexOf("/accounts?") > -1) {
			server.setMaskParameters(true);
			server.setMaskedParameter("access_token");
		}
	}	
	
	/**
	 * An empty list is valid; otherwise the list is valid when some entry of VALID_COMBINATIONS
	 * has the same number of breakdowns and each of them is in the list, so order is ignored: a
	 * combination parsed as age, gender matches [gender, age]. IgnoreValidationException on the
	 * connection suppresses the error.
	 */
	protected void validateBreakdowns(List<String> breakdowns) throws ApiException {
		boolean isValid = false;
		boolean ignoreValidation = connection.getBoolean("IgnoreValidationException", false);
		
		if (breakdowns.size() == 0)
			isValid = true;
		else {
			for (String bCombo : BreakdownConstants.VALID_COMBINATIONS) {
				String[] parsed = StringUtil.parseList(bCombo, true);
				if (breakdowns.size() == parsed.length) {
					isValid = true;
					for (String cBreakdown : parsed) {
						isValid = breakdowns.contains(cBreakdown);
						if (!isValid)
							break;
					}
					if (isValid)
						break;
				}
			}
		}
		
		if (!isValid && !ignoreValidation)
			throw ExceptionFactory.create("OperationException", "Only certain breakdown columns may be selected togther. To see a list of the breakdowns that may be selected at the same time, see: https://developers.facebook.com/docs/marketing-api/insights/breakdowns/");		
	}
}
