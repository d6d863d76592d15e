package PelveDex;

import java.sql.Types;

public class UnicodeFunction extends BaseFunction
{

	public UnicodeFunction()
	{
		super("UNICODE", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object args[])
			throws Exception
	{
		checkArgs(args);
		// A null argument gives 0 and an empty string null; otherwise the result is the first
		// UTF-16 code unit of the string.
		if (isNull(args[0])) return 0;
		String value = converter.asString(args[0], null);
		if (value.isEmpty()) return null;
		return (int) value.charAt(0);
	}
}
