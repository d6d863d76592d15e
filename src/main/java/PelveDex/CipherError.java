package PelveDex;

/**
 * A cipher was given a bad key, parameter or message.
 */
public class CipherError extends CryptoException
{
	public CipherError(String message)
	{
		super(message);
	}
}
