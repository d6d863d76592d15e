package PelveDex;

/**
 * Builds ApiExceptions with {n} placeholders filled from the arguments. A Throwable argument
 * becomes the cause.
 */
public final class ExceptionFactory
{
	private ExceptionFactory()
	{
	}

	public static ApiException create(String code, String message, Object... args)
	{
		Throwable cause = null;
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof Throwable) {
					cause = (Throwable) arg;
				}
			}
		}
		return new ApiException(code, StringUtil.format(message, args), cause);
	}

	/**
	 * The project holds no translations, so the text comes back unchanged.
	 */
	public static String localize(String text)
	{
		return text;
	}
}
