package PelveDex;

/**
 * One direction of a cipher, fed in chunks.
 */
public interface BlockProcessor
{
	int update(byte[] in, int inOffset, int length, byte[] out, int outOffset) throws CryptoException;

	byte[] doFinal(byte[] in, int inOffset, int length) throws CryptoException;
}
