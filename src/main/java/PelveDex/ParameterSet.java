package PelveDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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
		return getAt(name, 1);
	}

	public String getValue(String name)
	{
		return get(name);
	}

	public String getString(String name)
	{
		return get(name);
	}

	/**
	 * The n-th value of the name, counted from 1, or null.
	 */
	public String getAt(String name, int n)
	{
		for (String[] entry : entries) {
			if (entry[0].equalsIgnoreCase(name) && --n == 0) {
				return entry[1];
			}
		}
		return null;
	}

	/**
	 * The number of values of the name.
	 */
	public int count(String name)
	{
		int count = 0;
		for (String[] entry : entries) {
			if (entry[0].equalsIgnoreCase(name)) {
				count++;
			}
		}
		return count;
	}

	public int getCount(String name)
	{
		return count(name);
	}

	/**
	 * Replaces every value of the name by this one, at the place of the first, under the name as
	 * given now. A null value removes the name; a name ending in '#' appends a value to the name
	 * without it.
	 */
	public void set(String name, String value)
	{
		if (name.endsWith("#")) {
			add(name.substring(0, name.length() - 1), value);
			return;
		}
		int index = indexOf(name);
		remove(name);
		if (value != null) {
			entries.add(index < 0 ? entries.size() : index, new String[] { name, value });
		}
	}

	public void setValue(String name, String value)
	{
		set(name, value);
	}

	public void put(String name, String value)
	{
		set(name, value);
	}

	/**
	 * Appends a value; a name already present gets one more value.
	 */
	public void add(String name, String value)
	{
		entries.add(new String[] { name, value });
	}

	public void remove(String name)
	{
		entries.removeIf(entry -> entry[0].equalsIgnoreCase(name));
	}

	/**
	 * The entry position of the first value of the name, or -1.
	 */
	public int indexOf(String name)
	{
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i)[0].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a value at that entry position, or at the end when the position is out of range.
	 */
	public void insert(String name, String value, int index)
	{
		entries.add(index < 0 || index > entries.size() ? entries.size() : index, new String[] { name, value });
	}

	/**
	 * Sets the index-th value of the name, counted from 0, or appends one when there is no such
	 * value.
	 */
	public void setValueAt(String name, String value, int index)
	{
		for (String[] entry : entries) {
			if (entry[0].equalsIgnoreCase(name) && index-- == 0) {
				entry[1] = value;
				return;
			}
		}
		add(name, value);
	}

	/**
	 * The distinct names, in the order first seen.
	 */
	public String[] getNames()
	{
		return findNames("*").toArray(new String[0]);
	}

	/**
	 * The distinct names that match a pattern in which '*' stands for any text, ignoring case.
	 */
	public Vector<String> findNames(String pattern)
	{
		Vector<String> names = new Vector<String>();
		String regex = ("^\\Q" + pattern + "\\E$").replace("*", "\\E.*\\Q");
		for (String[] entry : entries) {
			if (StringUtil.matches(entry[0], regex, true) && indexOf(entry[0]) == entries.indexOf(entry)) {
				names.add(entry[0]);
			}
		}
		return names;
	}

	public String[] getStrings(String pattern)
	{
		return findNames(pattern).toArray(new String[0]);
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

	/**
	 * Replaces the names the pairs hold by their values; other names are kept.
	 */
	public void setValues(List<String[]> pairs)
	{
		for (String[] pair : pairs) {
			remove(pair[0]);
		}
		for (String[] pair : pairs) {
			add(pair[0], pair[1]);
		}
	}
}
