package PelveDex;

/**
 * The text formatters that SQL functions share with the script formatter.
 */
public class StringFormatter
{
	/**
	 * [value | indexof(find[, start])]: the 0-based position of find from start, -1 when absent.
	 */
	public String indexOf(String value, String[] params) throws ApiException
	{
		int start = 0;
		if (params.length > 1 && params[1] != null) {
			try {
				start = Integer.parseInt(params[1].trim());
			} catch (NumberFormatException e) {
				throw new ApiException("indexof", "The start position must be an integer: " + params[1], e);
			}
		}
		return String.valueOf(value.indexOf(params[0], start));
	}
}
