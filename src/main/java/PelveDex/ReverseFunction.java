package PelveDex;

import java.sql.Types;

/**
 * SQL REVERSE returns its argument as a string with the characters in reverse order, or null for a
 * null argument.
 */
public class ReverseFunction extends BaseFunction
{
	public ReverseFunction()
	{
		super("REVERSE", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args)
			throws Exception
	{
		checkArgs(args);
		if (isNull(args[0])) {
			return null;
		}
		// StringBuffer.reverse keeps surrogate pairs in order, so characters outside the basic
		// plane stay valid.
		return new StringBuffer(converter.asString(args[0], null)).reverse().toString();
	}
}
