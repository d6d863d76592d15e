package PelveDex;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON response into rows. Paths start at /json, the root, and step through object keys.
 * Each element of an output path (such as /json/data) becomes a row of name/value pairs: object
 * keys are joined with "_", arrays add no name part, so a name may repeat. The context input
 * SubRepeatPath (such as /values) names an array under each element that gives one row per entry
 * instead. Values at mapped paths outside the rows (such as /json/paging/next) are added to every
 * row, or make a row of their own when there is none. The rows are set on the context one by one;
 * with a listener, the first row is handed over as a token response instead.
 */
public class ResponseParser
{
	public static final int MODE_JSON = 1;

	private final ExecutionContext context;
	private ExecutorCallback callback;
	private OAuthCallback listener;
	private boolean xmlAggregates = true;
	private Hashtable relativePaths = new Hashtable();
	private Hashtable extraMappings = new Hashtable();
	private List<String> aggregatePaths = new ArrayList<String>();
	private boolean strict;

	public ResponseParser(ExecutionContext context)
	{
		this.context = context;
	}

	/**
	 * JSON is the only mode.
	 */
	public void setMode(int mode)
	{
	}

	/**
	 * Receives each row (addThrottleHeader) when the context is a RequestConfig.
	 */
	public void setCallback(ExecutorCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Receives the first row in the OAuthSettings context's response (saveTokenResponse).
	 */
	public void setListener(OAuthCallback listener)
	{
		this.listener = listener;
	}

	/**
	 * "xml" (the default) or "json": how a subtree stored whole is written.
	 */
	public void setAggregateFormat(String format)
	{
		xmlAggregates = !"json".equalsIgnoreCase(format);
	}

	/**
	 * Paths under the rows whose subtree is stored whole under the mapped column name.
	 */
	public void setRelativePaths(Hashtable paths)
	{
		relativePaths = paths;
	}

	/**
	 * Paths under the rows whose value is also stored under the mapped name.
	 */
	public void setExtraMappings(Hashtable mappings)
	{
		extraMappings = mappings;
	}

	/**
	 * Paths under the rows whose subtree is stored whole under its own flattened name.
	 */
	public void setAggregatePaths(List<String> paths)
	{
		aggregatePaths = paths;
	}

	/**
	 * false (the default) reads lenient JSON.
	 */
	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public List<ParameterMap> read(String response, Hashtable pathMappings, String outputPath, boolean emit) throws ApiException
	{
		return parse(response, pathMappings, List.of(outputPath), emit);
	}

	/**
	 * Returns the rows; with emit they are also handed to the context or listener.
	 */
	public List<ParameterMap> parse(String response, Hashtable pathMappings, List<String> outputPaths, boolean emit) throws ApiException
	{
		JsonElement root = JsonNavigator.read(response, strict);
		String subPath = context.getProperty("SubRepeatPath");
		if (!StringUtil.isEmpty(subPath) && !subPath.startsWith("/")) {
			subPath = "/" + subPath;
		}
		List<ParameterMap> rows = new ArrayList<ParameterMap>();
		for (String outputPath : outputPaths) {
			JsonElement node = find(root, outputPath);
			if (node == null) {
				continue;
			}
			Iterable<JsonElement> items = node.isJsonArray() ? node.getAsJsonArray() : List.of(node);
			for (JsonElement item : items) {
				JsonElement sub = StringUtil.isEmpty(subPath) ? null : find(item, "/json" + subPath);
				String subAbsolute = sub != null && sub.isJsonArray() ? outputPath + subPath : null;
				ParameterMap row = new ParameterMap();
				flatten(row, "", item, outputPath, subAbsolute);
				if (subAbsolute == null) {
					rows.add(row);
					continue;
				}
				for (JsonElement entry : sub.getAsJsonArray()) {
					ParameterMap subRow = new ParameterMap();
					addAll(subRow, row.getValues());
					flatten(subRow, String.join("_", subPath.substring(1).split("/")), entry, subAbsolute, null);
					rows.add(subRow);
				}
			}
		}

		ParameterMap mapped = new ParameterMap();
		for (Object path : pathMappings.keySet()) {
			JsonElement value = find(root, (String) path);
			if (value != null && !value.isJsonObject() && !value.isJsonArray()) {
				mapped.add((String) pathMappings.get(path), text(value));
			}
		}
		if (rows.isEmpty() && !mapped.getValues().isEmpty()) {
			rows.add(mapped);
		}
		else {
			for (ParameterMap row : rows) {
				addAll(row, mapped.getValues());
			}
		}

		if (emit) {
			emit(rows);
		}
		return rows;
	}

	private void emit(List<ParameterMap> rows) throws ApiException
	{
		if (listener != null) {
			ParameterMap response = ((OAuthSettings) context).getResponse();
			response.clear();
			if (!rows.isEmpty()) {
				addAll(response, rows.get(0).getValues());
			}
			listener.saveTokenResponse((OAuthSettings) context);
			return;
		}
		for (ParameterMap row : rows) {
			for (String[] pair : row.getValues()) {
				context.setProperty(pair[0], pair[1]);
			}
			if (callback != null && context instanceof RequestConfig) {
				callback.addThrottleHeader((RequestConfig) context);
			}
			else {
				context.flush();
			}
		}
	}

	private void flatten(ParameterMap row, String name, JsonElement node, String path, String skip)
	{
		if (path.equals(skip)) {
			return;
		}
		Object column = relativePaths.get(path);
		if (column != null || aggregatePaths.contains(path)) {
			row.add(column != null ? (String) column : name, aggregate(path.substring(path.lastIndexOf('/') + 1), node));
			return;
		}
		if (node.isJsonObject()) {
			for (Map.Entry<String, JsonElement> member : node.getAsJsonObject().entrySet()) {
				flatten(row, name.isEmpty() ? member.getKey() : name + "_" + member.getKey(), member.getValue(), path + "/" + member.getKey(), skip);
			}
		}
		else if (node.isJsonArray()) {
			for (JsonElement element : node.getAsJsonArray()) {
				flatten(row, name, element, path, skip);
			}
		}
		else {
			row.add(name, text(node));
			Object extra = extraMappings.get(path);
			if (extra != null) {
				row.add((String) extra, text(node));
			}
		}
	}

	/**
	 * The node at an absolute path, or null; a path does not step into arrays.
	 */
	private static JsonElement find(JsonElement root, String path)
	{
		if (!path.equals("/json") && !path.startsWith("/json/")) {
			return null;
		}
		JsonElement node = root;
		for (String key : path.substring(5).split("/")) {
			if (key.isEmpty()) {
				continue;
			}
			if (!node.isJsonObject() || !node.getAsJsonObject().has(key)) {
				return null;
			}
			node = node.getAsJsonObject().get(key);
		}
		return node;
	}

	/**
	 * A scalar as text: strings without quotes, numbers as written, null as "".
	 */
	private static String text(JsonElement node)
	{
		return node.isJsonNull() ? "" : node.getAsString();
	}

	/**
	 * A subtree as compact JSON, or as XML: each member as <key>...</key>, each array element
	 * wrapped in its array's key.
	 */
	private String aggregate(String name, JsonElement node)
	{
		if (!xmlAggregates) {
			return node.toString();
		}
		StringBuilder sb = new StringBuilder();
		appendXml(sb, name, node);
		return sb.toString();
	}

	private static void appendXml(StringBuilder sb, String name, JsonElement node)
	{
		if (node.isJsonArray()) {
			for (JsonElement element : node.getAsJsonArray()) {
				appendXml(sb, name, element);
			}
			return;
		}
		sb.append('<').append(name).append('>');
		if (node.isJsonObject()) {
			for (Map.Entry<String, JsonElement> member : node.getAsJsonObject().entrySet()) {
				appendXml(sb, member.getKey(), member.getValue());
			}
		}
		else {
			sb.append(StringUtil.escape(text(node)));
		}
		sb.append("</").append(name).append('>');
	}

	private static void addAll(ParameterSet target, List<String[]> pairs)
	{
		for (String[] pair : pairs) {
			target.add(pair[0], pair[1]);
		}
	}
}
