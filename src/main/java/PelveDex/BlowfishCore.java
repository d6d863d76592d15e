/*
 * Builds the Blowfish tables from computed digits of pi and runs the 16-round Feistel function
 * over them. expandKey fills caller-given P (18 words) and four S-box (256 words) arrays, which
 * encryptBlock and decryptBlock then only read, so expandKey must run first.
 */
package PelveDex;

import java.math.BigInteger;

/**
 * The Blowfish block function and key schedule. The initial P-array and S-boxes are the
 * hexadecimal digits of pi's fraction, computed once when the class loads.
 */
final class BlowfishCore
{
	/** 18 P words followed by four S-boxes of 256 words. */
	private static final int[] PI_WORDS = piWords(18 + 4 * 256);

	/**
	 * pi by Machin's formula, 16 atan(1/5) - 4 atan(1/239), in fixed point with 64 guard bits.
	 */
	private static int[] piWords(int count)
	{
		// Works with pi scaled by 2^bits. Subtracting 3 scaled the same way leaves the fraction,
		// and dropping the 64 guard bits absorbs the truncation of each series term, leaving
		// count*32 fraction bits.
		int bits = count * 32 + 64;
		BigInteger pi = arctan(5, bits).shiftLeft(4).subtract(arctan(239, bits).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		int[] words = new int[count];
		for (int i = 0; i < count; i++) {
			// intValue keeps the low 32 bits, so word i is the (i+1)th group of 32 bits after the
			// point.
			words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
		}
		return words;
	}

	private static BigInteger arctan(int x, int bits)
	{
		BigInteger sum = BigInteger.ZERO;
		// Sums power/(2k+1) with alternating signs, where power is 2^bits/x^(2k+1); the loop stops
		// once power truncates to zero.
		BigInteger power = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
		BigInteger x2 = BigInteger.valueOf((long) x * x);
		for (int k = 0; power.signum() != 0; k++) {
			BigInteger term = power.divide(BigInteger.valueOf(2 * k + 1));
			sum = (k % 2 == 0) ? sum.add(term) : sum.subtract(term);
			power = power.divide(x2);
		}
		return sum;
	}

	static void expandKey(byte[] key, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		if (key == null || key.length == 0) {
			throw new IllegalArgumentException("The Blowfish key must not be empty.");
		}
		System.arraycopy(PI_WORDS, 0, p, 0, 18);
		int[][] boxes = { s1, s2, s3, s4 };
		for (int i = 0; i < 4; i++) {
			System.arraycopy(PI_WORDS, 18 + 256 * i, boxes[i], 0, 256);
		}
		int j = 0;
		for (int i = 0; i < 18; i++) {
			int word = 0;
			for (int b = 0; b < 4; b++) {
				// Key bytes cycle: with a 5-byte key, p[0] takes bytes 0 to 3 and p[1] takes bytes
				// 4, 0, 1, 2.
				word = (word << 8) | (key[j++ % key.length] & 0xff);
			}
			p[i] ^= word;
		}
		byte[] block = new byte[8];
		// One block, starting as zeros, is encrypted again each time, and each encryption already
		// uses the entries replaced before it: 9 encryptions for P plus 4 x 128 for the S-boxes,
		// 521 in all.
		for (int i = 0; i < 18; i += 2) {
			encryptBlock(block, p, s1, s2, s3, s4);
			p[i] = readInt(block, 0);
			p[i + 1] = readInt(block, 4);
		}
		for (int[] box : boxes) {
			for (int i = 0; i < 256; i += 2) {
				encryptBlock(block, p, s1, s2, s3, s4);
				box[i] = readInt(block, 0);
				box[i + 1] = readInt(block, 4);
			}
		}
	}

	static void encryptBlock(byte[] b, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		int l = readInt(b, 0);
		int r = readInt(b, 4);
		for (int i = 0; i < 16; i += 2) {
			l ^= p[i];
			r ^= f(l, s1, s2, s3, s4);
			r ^= p[i + 1];
			l ^= f(r, s1, s2, s3, s4);
		}
		// Writing r first undoes the swap of the last round; p[16] and p[17] whiten the two
		// halves.
		writeInt(b, 0, r ^ p[17]);
		writeInt(b, 4, l ^ p[16]);
	}

	static void decryptBlock(byte[] b, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		int l = readInt(b, 0);
		int r = readInt(b, 4);
		// Runs the same rounds with P read from 17 down to 2 and then 0 and 1, which inverts
		// encryptBlock.
		for (int i = 17; i > 1; i -= 2) {
			l ^= p[i];
			r ^= f(l, s1, s2, s3, s4);
			r ^= p[i - 1];
			l ^= f(r, s1, s2, s3, s4);
		}
		writeInt(b, 0, r ^ p[0]);
		writeInt(b, 4, l ^ p[1]);
	}

	private static int f(int x, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		return ((s1[x >>> 24] + s2[(x >>> 16) & 0xff]) ^ s3[(x >>> 8) & 0xff]) + s4[x & 0xff];
	}

	private static int readInt(byte[] b, int off)
	{
		// The unmasked first byte sign-extends, but the shift by 24 pushes those extra bits out.
		return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void writeInt(byte[] b, int off, int v)
	{
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
