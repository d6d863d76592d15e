package PelveDex;

import java.security.Security;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

/**
 * Base of the keyed digests: feed data with update, then take the result with digest. Registers the
 * BCFIPS provider the digests run on.
 */
abstract class DigestEngine
{
	static {
		if (Security.getProvider("BCFIPS") == null) {
			Security.addProvider(new BouncyCastleFipsProvider());
		}
	}

	protected int digestBits;

	public abstract void setKey(byte[] key) throws CryptoException;

	public abstract void reset() throws CryptoException;

	protected abstract void updateBlock(byte[] data, int offset, int length) throws CryptoException;

	protected abstract byte[] finish() throws CryptoException;

	public void update(byte[] data, int offset, int length) throws CryptoException
	{
		updateBlock(data, offset, length);
	}

	/**
	 * Finishes the digest; an empty block first makes sure the digest was started.
	 */
	public byte[] digest() throws CryptoException
	{
		updateBlock(new byte[0], 0, 0);
		return finish();
	}

	public byte[] digest(byte[] data) throws CryptoException
	{
		update(data, 0, data.length);
		return digest();
	}
}
