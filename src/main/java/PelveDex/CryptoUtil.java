package PelveDex;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Random bytes, unsigned big integers and key-size checks for the ciphers.
 */
public class CryptoUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void fillRandom(byte[] buffer, int offset, int count)
	{
		byte[] random = new byte[count];
		RANDOM.nextBytes(random);
		System.arraycopy(random, 0, buffer, offset, count);
	}

	/**
	 * Returns ceil(bits/8) random bytes with the bits above the count cleared in the first byte.
	 */
	public static byte[] randomBits(int bits)
	{
		byte[] b = new byte[(bits + 7) / 8];
		RANDOM.nextBytes(b);
		if (bits % 8 != 0) {
			b[0] &= (byte) ((1 << (bits % 8)) - 1);
		}
		return b;
	}

	/**
	 * The big-endian magnitude without the sign byte that toByteArray may put in front.
	 */
	public static byte[] toUnsignedBytes(BigInteger value)
	{
		byte[] b = value.toByteArray();
		if (b.length > 1 && b[0] == 0) {
			byte[] trimmed = new byte[b.length - 1];
			System.arraycopy(b, 1, trimmed, 0, trimmed.length);
			return trimmed;
		}
		return b;
	}

	public static boolean isLegalKeySize(KeySizeRange[] ranges, int bits)
	{
		if (ranges == null) {
			return false;
		}
		for (KeySizeRange r : ranges) {
			if (r.skip == 0 ? bits == r.min : bits >= r.min && bits <= r.max && (bits - r.min) % r.skip == 0) {
				return true;
			}
		}
		return false;
	}

	public static void rejectKeySize(KeySizeRange[] ranges) throws CipherError
	{
		throw new CipherError("Specified key is not a valid size for this algorithm.");
	}
}
