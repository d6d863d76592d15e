package PelveDex;

/**
 * A comparison operator. The order of the constants is that of FacebookFilterBuilder's operator
 * names, which it indexes by ordinal.
 */
public enum Operator
{
	NONE(""),
	EQUAL("="),
	BIGGER_EQUAL(">="),
	BIGGER(">"),
	SMALLER_EQUAL("<="),
	SMALLER("<"),
	NOT_EQUAL("<>"),
	IS("IS"),
	IS_NOT("IS NOT"),
	BETWEEN("BETWEEN"),
	NOT_BETWEEN("NOT BETWEEN"),
	IN("IN"),
	NOT_IN("NOT IN"),
	LIKE("LIKE"),
	NOT_LIKE("NOT LIKE");

	private final String symbol;

	Operator(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return this.symbol;
	}
}
