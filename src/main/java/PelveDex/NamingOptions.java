package PelveDex;

/**
 * How names are given to the columns a ColumnDescriptor describes.
 */
public class NamingOptions
{
	/**
	 * When true, names are made valid identifiers (StringUtil.normalizeIdentifier).
	 */
	public boolean normalizeNames;
}
