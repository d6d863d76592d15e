package PelveDex;

public class ReverseFunction extends BaseFunction
{
	public ReverseFunction()
	{
		super("REVERSE", 12, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args)
			throws Exception
	{
		checkArgs(args);
		// A null argument gives null; otherwise the characters are returned in reverse order.
		if (isNull(args[0])) {
			return null;
		}
		return new StringBuffer(converter.asString(args[0], (String) null)).reverse().toString();
	}
}
