package PelveDex;

/**
 * Writes a table script in the form of the embedded ones: the info element with the table's
 * attributes and one attr (or input, for a pseudo column) per column, then a handler per operation
 * that sets the settings and calls the operation. ColumnLoader and MetadataUtil read it back.
 */
public class ScriptWriter
{
	private static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE" };

	/**
	 * The script text. An operation given as null gets no handler; the settings go to the GET
	 * handler. extra and flag are not used.
	 */
	public static String write(TableDefinition table, ColumnInfo[] columns, AttributeSet settings, String selectOp, String insertOp, String updateOp, String deleteOp, String extra, boolean flag) throws ApiException
	{
		StringBuilder text = new StringBuilder("<rsb:script xmlns:rsb=\"http://apiscript.com/ns?v1\">\n");
		text.append("  <rsb:info").append(attribute("title", table.getName())).append(attribute("description", table.getDescription()));
		for (String name : table.getAttributeNames()) {
			text.append(attribute(name, table.getAttribute(name)));
		}
		text.append(">\n");
		for (ColumnInfo column : columns) {
			AttributeSet properties = ((BasicColumnInfo) column).getProperties();
			text.append("    <").append("true".equals(properties.get("IsPseudoColumn")) ? "input" : "attr").append(attribute("name", column.getName()))
					.append(attribute("xs:type", FieldTypes.getTypeName(column.getDataType())));
			for (String name : properties.getNames()) {
				if (!name.equalsIgnoreCase("name") && !name.equalsIgnoreCase("xs:type") && !name.equalsIgnoreCase("IsPseudoColumn")) {
					text.append(attribute(name, properties.get(name)));
				}
			}
			text.append("/>\n");
		}
		text.append("  </rsb:info>\n");
		String[] ops = { selectOp, insertOp, updateOp, deleteOp };
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] == null) {
				continue;
			}
			text.append("  <rsb:script method=\"").append(METHODS[i]).append("\">\n");
			for (String name : i == 0 ? settings.getNames() : new String[0]) {
				text.append("    <rsb:set").append(attribute("attr", name)).append(attribute("value", settings.get(name))).append("/>\n");
			}
			text.append("    <rsb:call").append(attribute("op", ops[i])).append(">\n      <rsb:push/>\n    </rsb:call>\n  </rsb:script>\n");
		}
		return text.append("</rsb:script>\n").toString();
	}

	private static String attribute(String name, String value)
	{
		return value == null ? "" : " " + name + "=\"" + StringUtil.escape(value) + "\"";
	}
}
