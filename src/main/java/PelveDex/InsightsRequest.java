/*
 * Sends one HTTP request for a configured filter and turns the JSON reply into rows through a
 * ResponseParser. handleRequest drives the flow: it prepares the host, picks the method, calls
 * executeRequest, records the larger usage percentage from a throttle header, and then configures
 * and runs the parser. The path setters fill lists and maps that handleRequest reads, so they take
 * effect only when called before it. addThrottleHeader reports the value that handleRequest
 * recorded.
 */
package PelveDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class InsightsRequest extends AbstractInsightsExecutor
	implements ExecutorCallback, OAuthCallback
{

	/**
	 * onStatusCode sets this for any status of 400 or above, and nothing here clears it.
	 */
	private boolean throttled = false;
	public boolean dryRun = false;
	private ParameterMap parameters = new ParameterMap();
	protected String response = "";
	protected HttpRequestMessage httpRequest = null;
	protected byte[] body = null;
	private String throttleValue = "";
	private String throttleHeader = "";
	/**
	 * Prefix for relative aggregate paths and aggregate paths, and the output path placed first.
	 */
	private String dataPath = "/json/data";
	private ArrayList<String> outputPaths = new ArrayList<String>();
	private ArrayList<String> aggregatePaths = new ArrayList<String>();
	private Hashtable pathMappings = new Hashtable();
	private Hashtable extraMappings = new Hashtable();

	/**
	 * Only POST carries a body: preset body bytes win over the query text, and a null or empty
	 * query sends none.
	 */
	public String executeRequest(FilterContext filter, OfflineTestHost hostInfo, String query)
		throws Exception
	{

		String method = filter.getValue("Method");

		httpRequest = new HttpRequestMessage(hostInfo);
		httpRequest.setCallback(this);

		//Check method.
		if (method.equals("POST")) {
			if (body != null) {
				httpRequest.setBody(body);
			} else {
				if (!StringUtil.isNullOrEmpty(query)) {
					query = query.replace("objectid", "object_id");
					httpRequest.setBodyText(query);
				}
			}
		}

		//Send the request and get the response.
		try {
			HttpRequestSender sender = new HttpRequestSender();
			response = sender.send(httpRequest, method);
		} finally {
			// The request is closed even when sending throws, yet handleRequest still reads its
			// headers afterwards.
			httpRequest.close();
		}
		return response;

	}

	public void handleRequest(RequestConfig config, String query)
		throws ApiException
	{
		this.context = config;

		FilterContext filter = config.getFilter();

		filter.attach(config.getSession());

		//Initialize parameters.
		OfflineTestHost hostInfo = new OfflineTestHost(config.getSession(), HttpOptions.forSettings(config));

		configureRequest(hostInfo, query);

		if (!StringUtil.isNullOrEmpty(config.getProperty("Method"))) {
			filter.setValue("Method", config.getProperty("Method"));
		} else {
			filter.setValue("Method", "GET");
		}

		//Send the request.
		try {
			// Any send failure reaches callers as a ValidationException, and the null query means
			// a POST here carries only preset body bytes.
			this.response = executeRequest(filter, hostInfo, null);
		} catch (Exception e) {
			throw new ValidationException(e);
		}

		// The insights throttle header is preferred when both headers are present.
		if (httpRequest.getHeaders().contains(("x-fb-ads-insights-throttle"))) {
			throttleHeader = "x-fb-ads-insights-throttle";
		} else if (httpRequest.getHeaders().contains(("x-ad-account-usage"))) {
			throttleHeader = "x-ad-account-usage";
		}

		if (!StringUtil.isNullOrEmpty(throttleHeader)) {
			String usage = httpRequest.getHeaders().get(throttleHeader);

			if (usage != null) {
				int appPos = usage.indexOf("\"app_id_util_pct\": ");
				int accPos = usage.indexOf("\"acc_id_util_pct\": ");

				double app = 0.0;
				double acc = 0.0;

				// Each value is up to four characters after the 19-character key text, e.g. "12.5"
				// from "app_id_util_pct": 12.5, and a conversion exception leaves it at 0.0.
				if (appPos > -1) {
					//Add 19 to move past the key text.
					String appPercent = usage.substring(appPos + 19, Math.min(appPos + 19 + 4, usage.length()));
					try {
						app = StringUtil.toDouble(appPercent, 0.0, StringUtil.INVARIANT);
					} catch (Exception e) {}
				}

				if (accPos > -1) {
					//Add 19 to move past the key text.
					String accPercent = usage.substring(accPos + 19, Math.min(accPos + 19 + 4, usage.length()));
					try {
						acc = StringUtil.toDouble(accPercent, 0.0, StringUtil.INVARIANT);
					} catch (Exception e) {}
				}

				// The larger percentage is kept as text, so app 12.5 and acc 3.0 store "12.5", and
				// equal values take acc.
				throttleValue = (app > acc) ? app + "" : acc + "";
			}
		}

		ResponseParser parser = new ResponseParser(config);

		parser.setCallback(this);

		// These fixed mappings are put after any mappings added through addPathMapping, so they
		// replace a caller's mapping for the same path.
		pathMappings.put("/json/error/message", "errormessage");
		pathMappings.put("/json/data/paging/next", "Nextpage");
		pathMappings.put("/json/paging/next", "Nextpage");

		parser.setMode(ResponseParser.MODE_JSON);

		if (!StringUtil.isNullOrEmpty(config.getProperty("AggregateFormat"))) {
			parser.setAggregateFormat(config.getProperty("AggregateFormat"));
		}

		Hashtable extraNodes = new Hashtable();

		// The i-th relative path, prefixed with dataPath and a slash, is keyed to the i-th
		// RelativeAggregateXPathName item.
		for (int i = 0; i < config.getListCount("RelativeAggregateXPaths"); i++) {
			extraNodes.put(dataPath + "/" + config.getListItem("RelativeAggregateXPaths", i), config
				.getListItem("RelativeAggregateXPathName", i));
		}

		parser.setRelativePaths(extraNodes);
		parser.setExtraMappings(extraMappings);

		//Handle the aggregate nodes if they were configured.
		if (aggregatePaths.size() > 0) {
			// Each entry is prefixed with dataPath in place, so a stored "/x" becomes
			// "/json/data/x" under the default path.
			for (int i = 0; i < aggregatePaths.size(); i++) {
				aggregatePaths.set(i, dataPath + aggregatePaths.get(i));
			}
			parser.setAggregatePaths(aggregatePaths);
		}

		//Configure the output nodes.
		if (!outputPaths.contains(dataPath)) {
			// dataPath goes to the front of the output paths unless it is already listed.
			outputPaths.add(0, dataPath);
		}

		//Parse the response.
		parser.setStrict(false);
		parser.parse(this.response, pathMappings, outputPaths, true);

	}

	/**
	 * Writes the recorded throttle value into the config under the header name that carried it,
	 * skips that write when no throttle header was seen, and flushes the config either way.
	 */
	@Override
	public void addThrottleHeader(RequestConfig config)
		throws ApiException
	{
		if (!StringUtil.isNullOrEmpty(throttleHeader)) {
			config.setProperty(throttleHeader, throttleValue);
		}

		config.flush();
	}

	//Unused callback notifications.
	@Override
	public void onHeaders(ArrayList<FilterContext> headers) throws ApiException {}

	@Override
	public void onStatusLine(int code, String desc) {}

	@Override
	public void onErrorStatus(String code, int status, String desc) {}

	@Override
	public void onPrologue(int length, String field) {}

	@Override
	public void onEndTransfer(int direction) {}

	@Override
	public void onError(int code, String text) {}

	@Override
	public void onEvent(int type, String name, String desc) {}

	@Override
	public void onFlags(String lvl, boolean[] flags) {}

	@Override
	public void onCookie(String name, String value, String expires, String domain, String path,
		boolean secure)
	{}

	@Override
	public void onBinary(byte[] buf, String errorCode, String descr, String content,
		boolean[] flags)
	{}

	@Override
	public void onText(String desc) {}

	@Override
	public void onStartTransfer(int direction) {}

	@Override
	public void onHeader(String name, String value) {}

	@Override
	public void onStatusCode(String httpVersion, int code, String reasonPhrase)
	{
		if (code >= 400) {
			throttled = true;
		}
	}

	@Override
	public void onTransfer(int direction, long count, int percent, byte[] data) {}

	public void setDataPath(String datapath)
	{
		dataPath = datapath;
	}

	public void addOutputPath(String path)
	{
		outputPaths.add(path);
	}

	public void addAggregatePath(String path)
	{
		aggregatePaths.add(path);
	}

	public void addPathMapping(String path, String value)
	{
		pathMappings.put(path, value);
	}
}
