package PelveDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders named entries by a sort key that subclasses take from each entry. Names compare ignoring
 * case, and null comes first.
 */
public abstract class NameComparator implements Comparator<Object>
{
	protected List<Object> entries;

	protected NameComparator(Object[] initial)
	{
		this.entries = new ArrayList<Object>(Arrays.asList(initial));
	}

	/**
	 * The named part of an entry, such as its table name.
	 */
	protected abstract String getField(Object entry, String part);

	/**
	 * The sort key of an entry.
	 */
	protected abstract String getKey(Object entry);

	protected int compareNames(String first, String second)
	{
		if (first == null) {
			return (second == null) ? 0 : -1;
		}
		if (second == null) {
			return 1;
		}
		return String.CASE_INSENSITIVE_ORDER.compare(first, second);
	}

	@Override
	public int compare(Object first, Object second)
	{
		return compareNames(getKey(first), getKey(second));
	}
}
