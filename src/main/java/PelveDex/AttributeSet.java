package PelveDex;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Named text values in the order they were first set; names are looked up ignoring case.
 */
public class AttributeSet
{
	private final LinkedHashMap<String, String[]> entries = new LinkedHashMap<String, String[]>();

	/**
	 * The value of that name, or null when it has none.
	 */
	public String get(String name)
	{
		String[] entry = this.entries.get(name.toLowerCase(Locale.ROOT));
		return (entry == null) ? null : entry[1];
	}

	public void set(String name, String value)
	{
		this.entries.put(name.toLowerCase(Locale.ROOT), new String[] { name, value });
	}

	/**
	 * The names as first set, in that order.
	 */
	public String[] getNames()
	{
		String[] names = new String[this.entries.size()];
		int i = 0;
		for (String[] entry : this.entries.values()) {
			names[i++] = entry[0];
		}
		return names;
	}
}
