/*
 * SQL LEFT(text, count) returns the first count characters, or the whole text when count exceeds
 * its length. It gives null if either argument is null and an error for a negative count.
 */
package PelveDex;

import java.sql.Types;

public class LeftFunction extends BaseFunction
{
	public LeftFunction()
	{
		super("LEFT", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args)
			throws Exception
	{
		checkArgs(args);
		if ((isNull(args[0])) || (isNull(args[1])))
		{
			return null;
		}

		String text = converter.asString(args[0], null);
		// For example, LEFT('abc', 5) returns 'abc', and a count of 0 gives an empty string.
		int count = converter.asInt(args[1], 0);

		if (count < 0)
		{
			throw ExceptionFactory.create("Function", ExceptionFactory.localize("The count value requires a positive number."), new Object[0]);
		}

		return text.substring(0, Math.min(text.length(), count));
	}
}
