package PelveDex;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SQL functions the project offers to a SQL host, by their upper-case names.
 */
public final class FunctionRegistry
{
	private static final Map<String, BaseFunction> FUNCTIONS = new HashMap<String, BaseFunction>();

	static {
		BaseFunction[] functions = { new LtrimFunction(), new SinFunction(), new ReverseFunction(), new UnicodeFunction(),
				new SquareFunction(), new LowerFunction(), new LeftFunction(), new IndexOfFunction(), new MonthNameFunction(),
				new IsNullFunction(), new ModFunction(), new StuffFunction(), new PatIndexFunction(), new FormatFunction() };
		for (BaseFunction f : functions) {
			FUNCTIONS.put(f.name, f);
		}
	}

	private FunctionRegistry()
	{
	}

	/**
	 * The function of that name in any case, or null when there is none.
	 */
	public static BaseFunction get(String name)
	{
		return name == null ? null : FUNCTIONS.get(name.toUpperCase(Locale.ROOT));
	}
}
