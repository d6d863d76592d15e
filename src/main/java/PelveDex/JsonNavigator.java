package PelveDex;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * Walks a JSON document by positional paths: "/" is the root (named "json"), "/[n]" its n-th child
 * counted from 1, members in text order and array elements unnamed. Values are the JSON literals
 * as written; objects and arrays have the value "".
 */
public class JsonNavigator
{
	private JsonElement root = JsonNull.INSTANCE;
	private JsonElement current = root;
	private String name = "json";
	private String path = "/";

	/**
	 * Parses leniently; empty text gives a null root. The path is then "/".
	 */
	public void parse(String text) throws ApiException
	{
		root = StringUtil.isEmpty(text) ? JsonNull.INSTANCE : read(text, false);
		setXPath("/");
	}

	/**
	 * Parses JSON text, keeping member order and number literals.
	 */
	static JsonElement read(String text, boolean strict) throws ApiException
	{
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			reader.setStrictness(strict ? Strictness.STRICT : Strictness.LENIENT);
			return JsonParser.parseReader(reader);
		}
		catch (JsonParseException ex) {
			throw new ApiException("", "Invalid JSON: " + StringUtil.getErrorMessage(ex), ex);
		}
	}

	/**
	 * Moves to the path; empty steps are ignored, so "//[1]" is "/[1]".
	 */
	public void setXPath(String xpath) throws ApiException
	{
		JsonElement node = root;
		String nodeName = "json";
		for (String step : xpath.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			int index = step.startsWith("[") && step.endsWith("]") ? StringUtil.toInt(step.substring(1, step.length() - 1), 0) : 0;
			if (index < 1 || index > childCount(node)) {
				throw new ApiException("", "No element at " + xpath);
			}
			nodeName = childName(node, index - 1);
			node = child(node, index - 1);
		}
		current = node;
		name = nodeName;
		path = xpath;
	}

	public String getXPath()
	{
		return path;
	}

	/**
	 * "json" for the root, the key of a member, "" for an array element.
	 */
	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return valueOf(current);
	}

	public int getChildCount()
	{
		return childCount(current);
	}

	/**
	 * The name of the i-th child, counted from 0.
	 */
	public String getChildName(int i)
	{
		return childName(current, i);
	}

	/**
	 * The value of the i-th child, counted from 0.
	 */
	public String getChildValue(int i)
	{
		return valueOf(child(current, i));
	}

	private static int childCount(JsonElement node)
	{
		return node.isJsonObject() ? node.getAsJsonObject().size() : node.isJsonArray() ? node.getAsJsonArray().size() : 0;
	}

	private static String childName(JsonElement node, int i)
	{
		return node.isJsonArray() ? "" : member(node, i).getKey();
	}

	private static JsonElement child(JsonElement node, int i)
	{
		return node.isJsonArray() ? node.getAsJsonArray().get(i) : member(node, i).getValue();
	}

	private static Map.Entry<String, JsonElement> member(JsonElement node, int i)
	{
		return new ArrayList<Map.Entry<String, JsonElement>>(node.getAsJsonObject().entrySet()).get(i);
	}

	private static String valueOf(JsonElement node)
	{
		return node.isJsonObject() || node.isJsonArray() ? "" : node.toString();
	}
}
