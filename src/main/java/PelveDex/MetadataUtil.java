package PelveDex;

/**
 * Looks up values in a parsed query: the constant a WHERE clause compares a column with, and the
 * options of a query.
 */
public class MetadataUtil
{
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
