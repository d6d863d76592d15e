package PelveDex;

/**
 * An input or a response failed a check. Wrapping another error keeps its text.
 */
public class ValidationException extends ApiException
{
	public ValidationException(String message)
	{
		super("", message);
	}

	public ValidationException(Throwable cause)
	{
		super("", StringUtil.getErrorMessage(cause), cause);
	}
}
