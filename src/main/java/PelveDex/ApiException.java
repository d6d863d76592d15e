package PelveDex;

/**
 * The checked error of the project: a code (often the name of the failing part) and a message.
 */
public class ApiException extends Exception
{
	private final String code;

	public ApiException(String code, String message)
	{
		this(code, message, null);
	}

	public ApiException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public String getCode()
	{
		return this.code;
	}
}
