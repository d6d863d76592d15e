package PelveDex;

/**
 * A constant value: its type and its text.
 */
public final class ValueItem
{
	private final ValueType type;
	private final String text;

	public ValueItem(ValueType type, String text)
	{
		this.type = type;
		this.text = text;
	}

	public ValueType getType()
	{
		return this.type;
	}

	/**
	 * The text, or def when the value is NULL.
	 */
	public String getString(String def)
	{
		return (this.type == ValueType.NULL || this.text == null) ? def : this.text;
	}

	public String asString(String def)
	{
		return getString(def);
	}
}
