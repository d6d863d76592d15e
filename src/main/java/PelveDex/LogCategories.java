package PelveDex;

/**
 * Names the log categories.
 */
public final class LogCategories
{
	public static final LogCategories INSTANCE = new LogCategories();

	public String get(String name)
	{
		return name;
	}
}
