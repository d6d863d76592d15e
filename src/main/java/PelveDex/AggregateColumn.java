package PelveDex;

import java.util.List;

/**
 * An aggregate function call in the select list, such as COUNT(*).
 */
public class AggregateColumn extends FunctionColumn
{
	public AggregateColumn(String function, List<Expression> arguments)
	{
		super(function, arguments);
	}
}
