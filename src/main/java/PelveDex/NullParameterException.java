package PelveDex;

/**
 * A required parameter was null.
 */
public class NullParameterException extends IllegalArgumentException
{
	public NullParameterException(String parameterName)
	{
		super("The parameter '" + parameterName + "' must not be null.");
	}
}
