package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of name/value pairs shared by parameter sets and rows. Names ignore case and a
 * name may hold several values, kept as repeated entries in insertion order.
 */
public class ParameterSet
{
	private final ArrayList<String[]> entries = new ArrayList<String[]>();

	/**
	 * The first value of the name, or null.
	 */
	public String get(String name)
	{
		for (String[] entry : entries) {
			if (entry[0].equalsIgnoreCase(name)) {
				return entry[1];
			}
		}
		return null;
	}

	/**
	 * Appends a value; a name already present gets one more value.
	 */
	public void add(String name, String value)
	{
		entries.add(new String[] { name, value });
	}

	public void clear()
	{
		entries.clear();
	}

	/**
	 * A copy of all pairs, in order.
	 */
	public List<String[]> getValues()
	{
		List<String[]> pairs = new ArrayList<String[]>();
		for (String[] entry : entries) {
			pairs.add(entry.clone());
		}
		return pairs;
	}
}
