package PelveDex;

/**
 * An encoding or stream error, unchecked so that stream overrides may throw it.
 */
public class EncodingException extends RuntimeException
{
	private int code;

	public EncodingException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public EncodingException(Throwable cause)
	{
		super(StringUtil.getErrorMessage(cause), cause);
	}

	public int getCode()
	{
		return this.code;
	}
}
