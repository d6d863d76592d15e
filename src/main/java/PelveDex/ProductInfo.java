package PelveDex;

/**
 * The product's code, build and base name, which name it to the licence server and its files.
 */
public final class ProductInfo
{
	public static final String productCode = "PDXFB";
	public static final String build = "1.0.0";
	public static final String baseName = "PelveDex";

	private ProductInfo()
	{
	}

	/**
	 * Reads the system property "product.<name>", or null.
	 */
	public static String getProperty(String name)
	{
		return System.getProperty("product." + name);
	}
}
