package PelveDex;

import java.util.Locale;

/**
 * A collation: the locale and the options that decide how text values compare.
 */
public class CollationInfo
{
	public final Locale locale;
	public final int options;

	public CollationInfo(Locale locale, int options)
	{
		this.locale = locale;
		this.options = options;
	}
}
