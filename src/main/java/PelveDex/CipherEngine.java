package PelveDex;

/**
 * Makes the processors of a cipher: createCipher encrypts, createDecryptCipher decrypts.
 */
public interface CipherEngine
{
	void setKey(byte[] key) throws CryptoException;

	BlockProcessor createCipher() throws CryptoException;

	BlockProcessor createDecryptCipher() throws CryptoException;
}
