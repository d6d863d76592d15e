package PelveDex;

/**
 * A column named in a statement, optionally with the value assigned to it (SET or VALUES).
 */
public class ColumnRef extends Expression
{
	private final String name;
	private final Expression expression;
	protected String alias;

	public ColumnRef(String name)
	{
		this(name, null);
	}

	public ColumnRef(String name, Expression expression)
	{
		this.name = name;
		this.expression = expression;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * The value given to the column, or null.
	 */
	public Expression getExpression()
	{
		return this.expression;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public boolean hasAlias()
	{
		return !StringUtil.isNullOrEmpty(this.alias);
	}
}
