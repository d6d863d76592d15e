package PelveDex;

/**
 * The response ended before all of it arrived.
 */
public class IncompleteResponseException extends ApiException
{
	public IncompleteResponseException(String message)
	{
		super("", message);
	}
}
