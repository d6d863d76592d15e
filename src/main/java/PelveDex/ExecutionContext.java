package PelveDex;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The context an operation runs in: its objects (the connection, the query and its parameters),
 * its inputs, the request parameters the executors build from them, its settings and its output
 * rows. It also sends the operation's Graph requests.
 */
public class ExecutionContext implements GraphApiClient, FileContext
{
	private final TreeMap<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	protected final FilterContext inputs;
	private final FilterContext requestParams;
	private final AttributeSet settings;
	private final ResultCollector output;
	private FilterContext fieldValues;
	private final List<String[]> messages = new ArrayList<String[]>();

	/**
	 * A context for a host: the request parameters start as a copy of the inputs.
	 */
	public ExecutionContext(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
	{
		this.inputs = inputs == null ? new FilterContext() : inputs;
		this.requestParams = copy(this.inputs);
		this.settings = settings == null ? new AttributeSet() : settings;
		this.output = new ResultCollector(null);
		attributes.put("connection", connection);
	}

	/**
	 * A child context with the parent's objects and settings, its own inputs and parameters, and
	 * an output whose rows also go to the sink.
	 */
	protected ExecutionContext(ExecutionContext parent, FilterContext inputs, FilterContext requestParams, TokenHandler sink)
	{
		this.attributes.putAll(parent.attributes);
		this.inputs = inputs;
		this.requestParams = requestParams;
		this.settings = parent.settings;
		this.output = new ResultCollector(sink);
	}

	static FilterContext copy(ParameterSet from)
	{
		FilterContext to = new FilterContext();
		to.setValues(from.getValues());
		return to;
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public Object getObject(String name)
	{
		return getAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public ConnectionConfig getConnection()
	{
		return (ConnectionConfig) getAttribute("connection");
	}

	/**
	 * The input value of the name, else the setting of that name, else null.
	 */
	public String getValue(String name)
	{
		String value = inputs.get(name);
		return value != null ? value : settings.get(name);
	}

	public String getProperty(String name)
	{
		return getValue(name);
	}

	public String getString(String name)
	{
		return getValue(name);
	}

	public String get(String name)
	{
		return getValue(name);
	}

	public FilterContext getRequestParams()
	{
		return requestParams;
	}

	public FilterContext getParameter()
	{
		return requestParams;
	}

	/**
	 * The request parameter of the name: an input, a setting or a value an executor added.
	 */
	public String getParameter(String name)
	{
		return requestParams.getValue(name);
	}

	public AttributeSet getSettings()
	{
		return settings;
	}

	/**
	 * The values of the context's pseudo columns; the same set on every call.
	 */
	public FilterContext getFieldValues()
	{
		if (fieldValues == null) {
			fieldValues = new FilterContext();
		}
		return fieldValues;
	}

	public FilterContext newContext()
	{
		return new FilterContext();
	}

	public ResultCollector getOutput()
	{
		return output;
	}

	/**
	 * Sets the value of a name on the row being built, replacing its values.
	 */
	public void setValue(String name, String value)
	{
		output.newRow().set(name, value);
	}

	public void set(String name, String value)
	{
		setValue(name, value);
	}

	/**
	 * Appends a value to the row being built; a repeated name adds another value.
	 */
	public void setProperty(String name, String value)
	{
		output.newRow().add(name, value);
	}

	/**
	 * Commits the row being built.
	 */
	public void commitRow() throws ApiException
	{
		output.commit();
	}

	public void emitRow() throws ApiException
	{
		commitRow();
	}

	public void flush() throws ApiException
	{
		commitRow();
	}

	/**
	 * Keeps each value of the row being built on the connection as "_persist_oauth&lt;name&gt;"
	 * (OAuthAccessToken as _persist_oauthaccesstoken, ExpiresIn as _persist_oauthexpiresin), then
	 * commits the row.
	 */
	public void save() throws ApiException
	{
		for (String[] pair : output.newRow().getValues()) {
			String name = pair[0].toLowerCase();
			getConnection().setProperty("_persist_" + (name.startsWith("oauth") ? "" : "oauth") + name, pair[1]);
		}
		commitRow();
	}

	public void addMessage(String title, String text)
	{
		messages.add(new String[] { title, text });
	}

	public List<String[]> getMessages()
	{
		return messages;
	}

	@Override
	public void send(RequestSigner signer, FilterContext params, TokenHandler handler, FilterContext ctxParams) throws ApiException
	{
		request(signer, params, handler, ctxParams);
	}

	@Override
	public FilterContext[] retrieve(RequestSigner signer, FilterContext params) throws ApiException
	{
		return request(signer, params, null, requestParams).toArray(new FilterContext[0]);
	}

	@Override
	public FilterContext[] fetchRecords(RequestSigner executor, FilterContext params) throws ApiException
	{
		RequestArgs child = new RequestArgs(this, copy(params), copy(params));
		executor.execute(child);
		return child.getOutput().getRows().toArray(new FilterContext[0]);
	}

	/**
	 * Sends one Graph request: to the next page URL the parameters hold, else to the URL the
	 * signer builds. A POST answers with the created object rather than a data list.
	 */
	private List<ResultRow> request(RequestSigner signer, FilterContext params, TokenHandler handler, FilterContext ctxParams) throws ApiException
	{
		RequestConfig config = new RequestConfig(this, params, ctxParams, handler);
		boolean post = "POST".equalsIgnoreCase(params.get("method"));
		InsightsRequest http = (signer instanceof InsightsRequest && !post) ? (InsightsRequest) signer : new InsightsRequest();
		if (post) {
			http.setDataPath("/json");
		}
		String url = StringUtil.isNullOrEmpty(params.get("URL")) ? signer.buildUrl(params) : params.get("URL");
		http.handleRequest(config, url);
		signer.afterResponse(this, params, config.getOutput().getRows(), handler);
		return config.getOutput().getRows();
	}
}
