package PelveDex;

/**
 * Name/value text pairs such as response headers or a parsed response; names ignore case.
 */
public class ParameterMap extends FilterContext
{
	/**
	 * Whether the name is present (not whether a value is).
	 */
	public boolean contains(String name)
	{
		for (String[] pair : getValues()) {
			if (pair[0].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
