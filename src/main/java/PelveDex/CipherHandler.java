/*
 * Declares chunked encrypt and decrypt calls, each with an isFinal flag marking the last chunk,
 * and initCipher, which takes the secret, the tag length in bytes and the IV.
 */
package PelveDex;

/**
 * Authenticated encryption in chunks: the final chunk carries the tag.
 */
public interface CipherHandler
{
	byte[] updateDecrypt(byte[] data, int offset, int length, boolean isFinal) throws Exception;

	byte[] updateEncrypt(byte[] data, int offset, int length, boolean isFinal) throws Exception;

	void initCipher(byte[] secret, int tagLengthBytes, byte[] iv) throws CryptoException;

	byte[] encryptWithTag(byte[] data, int offset, int length, boolean isFinal) throws Exception;

	byte[] decryptWithTag(byte[] data, int offset, int length, boolean isFinal) throws Exception;
}
