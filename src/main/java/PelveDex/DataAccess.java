package PelveDex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Finds table scripts and reads their column definitions. The scripts are not well-formed XML (a
 * '<' inside attribute values, repeated and unquoted attributes), so they are parsed leniently.
 */
public class DataAccess
{
	private final ConnectionProperties connection;

	public DataAccess(ConnectionProperties connection)
	{
		this.connection = connection;
	}

	/**
	 * The column definitions (as definitionsOf gives them) of a script: an internal one is looked up
	 * in SchemaRegistry, then among the resources shipped beside this class; any other in the
	 * connection's Location first.
	 */
	public List<AttributeSet> loadDefinitions(String scriptName, boolean internal) throws ApiException
	{
		String text = readScript(internal ? null : connection.getLocation(), scriptName);
		if (text == null) {
			try (InputStream in = DataAccess.class.getResourceAsStream(scriptName)) {
				text = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new ApiException("DataAccess", StringUtil.errorMessage(e), e);
			}
		}
		if (text == null) {
			throw new ApiException("DataAccess", "Could not find the script '" + scriptName + "'.");
		}
		return definitionsOf(text);
	}

	/**
	 * The script of that file name (such as "posts.rsd"): a file of that name, ignoring case, in the
	 * location folder when one is given, else the one SchemaRegistry holds; null when neither has it.
	 */
	public static String readScript(String location, String fileName) throws ApiException
	{
		if (!StringUtil.isNullOrEmpty(location)) {
			File[] files = new File(location).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.getName().equalsIgnoreCase(fileName)) {
						return StringUtil.readFile(file.getPath(), "UTF-8");
					}
				}
			}
		}
		return SchemaRegistry.forFacebook().getSchema(fileName);
	}

	/**
	 * One set per attr and input element of the script's info element, in document order. Each XML
	 * attribute is kept under "info:" and its name as written (info:name, info:xs:type, ...), and
	 * info:element holds "attr" or "input".
	 */
	public static List<AttributeSet> definitionsOf(String text)
	{
		List<AttributeSet> definitions = new ArrayList<AttributeSet>();
		Element info = findInfo(text);
		for (Element element : info == null ? new ArrayList<Element>() : info.getAllElements()) {
			if (element.tagName().equals("attr") || element.tagName().equals("input")) {
				AttributeSet definition = new AttributeSet();
				definition.set("info:element", element.tagName());
				for (Attribute attribute : element.attributes()) {
					definition.set("info:" + attribute.getKey(), attribute.getValue());
				}
				definitions.add(definition);
			}
		}
		return definitions;
	}

	/**
	 * The attributes of the script's info element (title, description, other:entityidentifier, ...).
	 */
	public static AttributeSet infoOf(String text)
	{
		AttributeSet attributes = new AttributeSet();
		Element info = findInfo(text);
		if (info != null) {
			for (Attribute attribute : info.attributes()) {
				attributes.set(attribute.getKey(), attribute.getValue());
			}
		}
		return attributes;
	}

	/**
	 * The info element: rsb:info in the embedded scripts, api:info in generated ones.
	 */
	private static Element findInfo(String text)
	{
		for (Element element : Jsoup.parse(text, "", Parser.xmlParser()).getAllElements()) {
			if (element.tagName().endsWith(":info")) {
				return element;
			}
		}
		return null;
	}
}
