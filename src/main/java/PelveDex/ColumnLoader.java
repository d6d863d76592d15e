package PelveDex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the columns of a table from its script: each attr becomes a column, and each input a pseudo
 * column (property IsPseudoColumn=true). Every XML attribute is kept as a column property.
 */
public class ColumnLoader
{
	/**
	 * The columns of the table whose script is &lt;table&gt;.rsd, in the location folder or in
	 * SchemaRegistry.
	 */
	public static ColumnInfo[] loadColumns(String location, String catalog, String schema, String table) throws ApiException
	{
		String text = DataAccess.readScript(location, table + ".rsd");
		if (text == null) {
			throw new ApiException("ColumnLoader", "Could not find the table '" + table + "'.");
		}
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		Set<String> names = new HashSet<String>();
		for (AttributeSet definition : DataAccess.definitionsOf(text)) {
			// an input may repeat an attr of the same name (SYS_INDEXES' TableName)
			if (names.add(StringUtil.normalizeName(definition.get("info:name")))) {
				columns.add(toColumn(definition, catalog, schema, table, columns.size() + 1));
			}
		}
		return columns.toArray(new ColumnInfo[columns.size()]);
	}

	/**
	 * The columns of the table, with the script from the connection's Location or SchemaRegistry.
	 */
	public static ColumnInfo[] loadColumns(GraphConnection connection, String catalog, String schema, String table) throws ApiException
	{
		return loadColumns(connection.getLocation(), catalog, schema, table);
	}

	/**
	 * True when the list holds a column of that name, ignoring case.
	 */
	public static boolean checkColumn(ColumnList<ColumnRef> columns, String name)
	{
		for (ColumnRef column : columns) {
			if (StringUtil.equalsIgnoreCase(column.getName(), name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The column a definition of DataAccess.definitionsOf describes, at a 1-based position.
	 */
	public static BasicColumnInfo toColumn(AttributeSet definition, String catalog, String schema, String table, int position)
	{
		String name = definition.get("info:name");
		boolean pseudo = "input".equals(definition.get("info:element"));
		String description = definition.get("info:desc");
		if (description == null) {
			description = definition.get("info:description");
		}
		BasicColumnInfo column = new BasicColumnInfo(position, catalog, schema, table, table, name, name,
				FieldTypes.getTypeCode(definition.get("info:xs:type")), 0,
				StringUtil.toInt(definition.get("info:columnsize"), 0), StringUtil.toInt(definition.get("info:precision"), 0),
				StringUtil.toInt(definition.get("info:scale"), 0), StringUtil.isTrue(definition.get("info:key"), false),
				!pseudo && StringUtil.isTrue(definition.get("info:readonly"), false), false,
				!StringUtil.isTrue(definition.get("info:required"), false), true, false, false,
				definition.get("info:default"), description, definition.get("info:references"));
		for (String property : definition.getNames()) {
			if (property.startsWith("info:") && !property.equals("info:element")) {
				column.setProperty(property.substring(5), definition.get(property));
			}
		}
		if (pseudo) {
			column.setProperty("IsPseudoColumn", "true");
		}
		return column;
	}
}
