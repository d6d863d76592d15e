package PelveDex;

/**
 * A comparison of two operands, such as Target = '123' or Id IN ('1', '2').
 */
public class ComparisonExpression extends Condition
{
	private final Expression left;
	private final Operator operator;
	private final Expression right;

	public ComparisonExpression(Expression left, Operator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeftOperand()
	{
		return this.left;
	}

	public Expression getRightOperand()
	{
		return this.right;
	}

	/**
	 * The column name of the left operand, or null when it is no column.
	 */
	public String getLeftColumnName()
	{
		return (this.left instanceof ColumnRef) ? ((ColumnRef) this.left).getName() : null;
	}

	public String getRightColumnName()
	{
		return (this.right instanceof ColumnRef) ? ((ColumnRef) this.right).getName() : null;
	}

	public Operator getOperator()
	{
		return this.operator;
	}

	public String getOperatorSymbol()
	{
		return this.operator.getSymbol();
	}
}
