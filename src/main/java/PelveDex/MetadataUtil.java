package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up metadata: the table-level information of a table's script, the constant a WHERE clause
 * compares a column with, and the options of a query.
 */
public class MetadataUtil
{
	/**
	 * The information of the table's script, found as ColumnLoader finds it (the connection's
	 * Location, then SchemaRegistry): title gives the name, description the description, and
	 * every attribute of the info element is kept. A table with no script throws when required,
	 * else gives an empty definition.
	 */
	public static TableDefinition getTableInfo(ExecutionContext context, String table, boolean required) throws ApiException
	{
		String text = DataAccess.readScript(context.getConnection().getLocation(), table + ".rsd");
		if (text == null && required) {
			throw new ApiException("MetadataUtil", "Could not find the table '" + table + "'.");
		}
		AttributeSet info = (text == null) ? new AttributeSet() : DataAccess.infoOf(text);
		List<String> attributes = new ArrayList<String>();
		for (String[] pair : info.getValues()) {
			attributes.add(pair[0]);
			attributes.add(pair[1]);
		}
		return new TableDefinition(null, null, info.get("title"), null, null, info.get("description"), false, attributes);
	}

	/**
	 * The value of the first "column = value" comparison, ignoring the column's case, found walking
	 * ANDs and ORs left before right; null when there is none.
	 */
	public static String findValue(Condition where, String column) throws ApiException
	{
		if (where instanceof LogicalExpression) {
			LogicalExpression logical = (LogicalExpression) where;
			String value = (logical.getLeft() instanceof Condition) ? findValue((Condition) logical.getLeft(), column) : null;
			return (value == null && logical.getRight() instanceof Condition) ? findValue((Condition) logical.getRight(), column) : value;
		}
		if (where instanceof ComparisonExpression && ((ComparisonExpression) where).getOperator() == Operator.EQUAL) {
			ComparisonExpression comparison = (ComparisonExpression) where;
			if (StringUtil.equalsIgnoreCase(comparison.getLeftColumnName(), column)) {
				return comparison.getRightOperand().getValue().getString(null);
			}
			if (StringUtil.equalsIgnoreCase(comparison.getRightColumnName(), column)) {
				return comparison.getLeftOperand().getValue().getString(null);
			}
		}
		return null;
	}

	/**
	 * The option of a query node, or null when there is no node.
	 */
	public static String getQueryOption(QueryNode node, String name)
	{
		return (node == null) ? null : node.getOption(name);
	}
}
