package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call in the select list, such as UTC_TIMESTAMP() AS now. Its name is the function name.
 */
public class FunctionColumn extends ColumnRef
{
	private final List<Expression> arguments;

	public FunctionColumn(String function, String alias, List<Expression> arguments)
	{
		super(function);
		this.alias = alias;
		this.arguments = (arguments == null) ? new ArrayList<Expression>() : arguments;
	}

	public FunctionColumn(String function, List<Expression> arguments)
	{
		this(function, null, arguments);
	}

	/**
	 * The arguments; empty, never null, for a call without arguments.
	 */
	public List<Expression> getArguments()
	{
		return this.arguments;
	}
}
