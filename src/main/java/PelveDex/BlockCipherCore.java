package PelveDex;

import org.spongycastle.crypto.engines.CAST5Engine;

/**
 * The CAST-128 block function (RFC 2144) over the S-boxes and key schedule of Spongy Castle's
 * CAST5Engine: 16 masking keys, 16 rotation keys, 12 rounds for keys up to 80 bits, else 16.
 */
final class BlockCipherCore extends CAST5Engine
{
	private static final BlockCipherCore ENGINE = new BlockCipherCore();

	/**
	 * Fills the masking and rotation keys and returns the number of rounds.
	 */
	static int scheduleKey(byte[] key, int[] maskingKeys, byte[] rotationKeys)
	{
		BlockCipherCore core = new BlockCipherCore();
		core.setKey(key);
		for (int i = 0; i < 16; i++) {
			maskingKeys[i] = core._Km[i + 1];
			rotationKeys[i] = (byte) core._Kr[i + 1];
		}
		return key.length <= 10 ? 12 : 16;
	}

	/**
	 * Encrypts the 8-byte block in place.
	 */
	static void cryptBlock(byte[] b, int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		int l = ENGINE.BytesTo32bits(b, 0);
		int r = ENGINE.BytesTo32bits(b, 4);
		for (int i = 0; i < rounds; i++) {
			int kr = rotationKeys[i] & 31;
			int f = i % 3 == 0 ? ENGINE.F1(r, maskingKeys[i], kr) : i % 3 == 1 ? ENGINE.F2(r, maskingKeys[i], kr) : ENGINE.F3(r, maskingKeys[i], kr);
			int t = l ^ f;
			l = r;
			r = t;
		}
		ENGINE.Bits32ToBytes(r, b, 0);
		ENGINE.Bits32ToBytes(l, b, 4);
	}
}
