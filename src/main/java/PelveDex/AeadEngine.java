package PelveDex;

/**
 * An engine for authenticated encryption with a tag length in bits and an IV.
 */
public interface AeadEngine
{
	void setTagLength(int bits) throws CryptoException;

	void setIv(byte[] iv) throws CryptoException;

	int getTagLength();
}
