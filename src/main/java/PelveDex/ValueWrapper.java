package PelveDex;

/**
 * A constant in a statement. Text such as "@p1" stands for a parameter.
 */
public class ValueWrapper extends Expression
{
	private final ValueItem value;

	public ValueWrapper(String text)
	{
		this(text == null ? ValueType.NULL : ValueType.STRING, text);
	}

	public ValueWrapper(ValueType type, String text)
	{
		this.value = new ValueItem(type, text);
	}

	@Override
	public ValueItem getValue()
	{
		return this.value;
	}
}
