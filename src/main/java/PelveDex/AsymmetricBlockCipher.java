package PelveDex;

/**
 * An asymmetric cipher with a checked key size that encrypts a message into two parts.
 */
public abstract class AsymmetricBlockCipher extends AbstractEntry
{
	public abstract byte[][] encrypt(byte[] rgb) throws CipherError;

	public abstract byte[] decrypt(byte[][] rgb) throws CipherError;

	public abstract void setParameters(ElGamalKeyData parameters) throws CipherError;
}
