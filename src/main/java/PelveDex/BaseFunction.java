package PelveDex;

/**
 * A SQL scalar function: its name, the java.sql.Types code of its result (-99 when the arguments
 * decide it) and how many arguments it takes. The host calls evaluate with the argument values.
 */
public abstract class BaseFunction
{
	protected static final DataConverter converter = new DataConverter();

	protected final String name;
	protected final int type;
	protected final int minArgs;
	protected final int maxArgs;

	protected BaseFunction(String name, int type, int minArgs, int maxArgs)
	{
		this.name = name;
		this.type = type;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(FunctionContext context, Object[] args) throws Exception;

	/**
	 * True when the host returns NULL without calling evaluate if any argument is NULL.
	 */
	public boolean isStrict()
	{
		return false;
	}

	protected boolean isNull(Object value)
	{
		return value == null;
	}

	/**
	 * Throws when the number of arguments is outside minArgs..maxArgs.
	 */
	protected void checkArguments(Object[] args) throws ApiException
	{
		int count = args == null ? 0 : args.length;
		if (count < this.minArgs || count > this.maxArgs) {
			String range = this.minArgs == this.maxArgs ? String.valueOf(this.minArgs) : this.minArgs + " to " + this.maxArgs;
			throw ExceptionFactory.create("Function", ExceptionFactory.localize("The function {0} takes {1} argument(s); {2} were given."), this.name, range, count);
		}
	}

	protected void checkArgs(Object[] args) throws ApiException
	{
		checkArguments(args);
	}
}
