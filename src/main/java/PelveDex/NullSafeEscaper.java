package PelveDex;

/**
 * String function that maps null or empty input to an empty string and escapes any other value
 * with StringUtil.escape.
 */
public class NullSafeEscaper extends BaseStringFunction
		implements Function
{
	@Override
	public String apply(String value, String[] strParams)
			throws ApiException
	{
		if (StringUtil.isEmpty(value)) {
			return "";
		}
		return StringUtil.escape(value);
	}
}
