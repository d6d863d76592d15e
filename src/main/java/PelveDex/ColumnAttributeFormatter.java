package PelveDex;

/**
 * Writes the size attributes of a column in a generated table script.
 */
public final class ColumnAttributeFormatter
{
	private ColumnAttributeFormatter()
	{
	}

	/**
	 * The attributes columnsize, precision and scale, each after a space.
	 */
	public static String format(int sqlType, int size, int precision, int scale)
	{
		return " columnsize=\"" + size + "\" precision=\"" + precision + "\" scale=\"" + scale + "\"";
	}
}
