package PelveDex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Walks an XML document by positional paths over child elements: "/" is the document, "/[n]" its
 * n-th child element counted from 1. Parsing ignores namespaces, so names keep their prefixes.
 */
public class XmlNavigator
{
	private Document document;
	private Node current;
	private String path = "/";

	/**
	 * Options are accepted and not kept: paths resolve when set, which gives the same results for
	 * valid paths. Returns "".
	 */
	public String config(String setting)
	{
		return "";
	}

	public void parse(String text) throws ApiException
	{
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		}
		catch (Exception ex) {
			throw new ApiException("", "Invalid XML: " + StringUtil.getErrorMessage(ex), ex);
		}
		current = document;
		path = "/";
	}

	public void setXPath(String xpath) throws ApiException
	{
		Node node = document;
		for (String step : xpath.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			int index = step.startsWith("[") && step.endsWith("]") ? StringUtil.toInt(step.substring(1, step.length() - 1), 0) : 0;
			List<Node> children = elements(node);
			if (index < 1 || index > children.size()) {
				throw new ApiException("", "No element at " + xpath);
			}
			node = children.get(index - 1);
		}
		current = node;
		path = xpath;
	}

	public String getXPath()
	{
		return path;
	}

	/**
	 * The name without its prefix.
	 */
	public String getName()
	{
		return localPart(current.getNodeName());
	}

	/**
	 * The prefix, or "".
	 */
	public String getPrefix()
	{
		return prefixOf(current.getNodeName());
	}

	public int getChildCount()
	{
		return elements(current).size();
	}

	/**
	 * All attributes, namespace declarations included; they are counted from 0.
	 */
	public int getAttrCount()
	{
		NamedNodeMap attributes = current.getAttributes();
		return attributes == null ? 0 : attributes.getLength();
	}

	public String getAttrName(int i)
	{
		return localPart(current.getAttributes().item(i).getNodeName());
	}

	public String getAttrPrefix(int i)
	{
		return prefixOf(current.getAttributes().item(i).getNodeName());
	}

	public String getAttrValue(int i)
	{
		return current.getAttributes().item(i).getNodeValue();
	}

	/**
	 * The element's own text and CDATA, trimmed.
	 */
	public String getValue()
	{
		StringBuilder sb = new StringBuilder();
		for (Node node = current.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(node.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	private static List<Node> elements(Node node)
	{
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add(child);
			}
		}
		return children;
	}

	private static String localPart(String qualifiedName)
	{
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	private static String prefixOf(String qualifiedName)
	{
		int colon = qualifiedName.indexOf(':');
		return colon < 0 ? "" : qualifiedName.substring(0, colon);
	}
}
