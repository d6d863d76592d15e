package PelveDex;

/**
 * Two conditions joined by AND or OR. A chain a AND b AND c is built from the left: ((a AND b) AND c).
 */
public class LogicalExpression extends Condition
{
	private final Expression left;
	private final LogicalOperator operator;
	private final Expression right;

	public LogicalExpression(Expression left, LogicalOperator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft()
	{
		return this.left;
	}

	public Expression getRight()
	{
		return this.right;
	}

	public LogicalOperator getOperator()
	{
		return this.operator;
	}
}
