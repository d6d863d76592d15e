/*
 * ElGamal public-key encryption over BigInteger with block type 2 padding. Keys come from
 * setParameters, or are generated by getParameters when none are loaded. encryptBlock pads the
 * message to the modulus length and returns the pair (g^k mod p, m·y^k mod p); decryptBlock
 * recovers m and strips the padding. All methods share the p, g, y and x fields, and a null g
 * means no key is loaded.
 */
package PelveDex;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ElGamalCipher extends AsymmetricBlockCipher
{
	public ElGamalCipher()
	{
		this(false);
	}

	public ElGamalCipher(boolean fipsCompliant)
	{
		m_p = null;
		m_g = null;
		m_y = null;
		m_x = null;
		m_fUseStrongParams = false;
		m_fUseStrongParams = fipsCompliant;
		// Legal sizes run from 512 to 4096 bits in 64-bit steps. generateKeys uses keySize 1024
		// until setParameters replaces it with the modulus length.
		legalKeySizes = (new KeySizeRange[] {
			new KeySizeRange(512, 4096, 64)
		});
		keySize = 1024;
	}

	@Override
	public byte[][] encrypt(byte rgb[])
		throws CipherError
	{
		return encryptBlock(rgb);
	}

	@Override
	public byte[] decrypt(byte rgb[][])
		throws CipherError
	{
		return decryptBlock(rgb);
	}

	public byte[][] encryptBlock(byte rgb[])
		throws CipherError
	{
		if(rgb == null)
			throw new NullParameterException("rgb");
		if(m_g == null)
			throw new CipherError("ElGamal parameters not set.");
		// The modulus length in bytes, rounded up: a 1024-bit p gives 128 bytes. Eleven bytes are
		// kept for the header, at least 8 padding bytes and the separator, so at most 117 message
		// bytes fit.
		int nByteLength = (m_p.bitLength() + 7) / 8;
		if(rgb.length > nByteLength - 11)
			throw new CipherError("Message too long.");
		byte rgbByteArray[] = new byte[nByteLength];
		// Layout is 0x00, 0x02, nonzero random bytes, a 0x00 separator, then the message at the
		// end. Byte 0 and the separator keep the zero the array was created with.
		rgbByteArray[1] = 2;
		CryptoUtil.fillRandom(rgbByteArray, 2, nByteLength - rgb.length - 3);
		// Random zero bytes become 1, so the first zero after the header is always the separator
		// that decryptBlock looks for.
		for(int i = 2; i < nByteLength - rgb.length - 1; i++)
			if(rgbByteArray[i] == 0)
				rgbByteArray[i] = 1;

		System.arraycopy(rgb, 0, rgbByteArray, nByteLength - rgb.length, rgb.length);
		BigInteger bigIntegerMessage = new BigInteger(1, rgbByteArray);
		BigInteger bigIntegerK = new BigInteger(1, CryptoUtil.randomBits(keySize - 1));
		if(bigIntegerK.compareTo(m_p.subtract(BigInteger.ONE)) > 0) 
			bigIntegerK = new BigInteger(1, CryptoUtil.randomBits(keySize - 1));
		byte rgbResult[][] = new byte[2][];
		// Both parts are signed big-endian arrays from toByteArray, so either part may carry an
		// extra leading 0 byte.
		rgbResult[0] = m_g.modPow(bigIntegerK, m_p).toByteArray();
		rgbResult[1] = bigIntegerMessage.multiply(m_y.modPow(bigIntegerK, m_p)).mod(m_p).toByteArray();
		return rgbResult;
	}

	private byte[] decryptBlock(byte rgb[][])
		throws CipherError
	{
		if(rgb == null)
			throw new NullParameterException("rgb");
		if(rgb.length != 2)
			throw new CipherError("Invlid ElGamal data.");
		if(m_g == null)
			throw new CipherError("ElGamal parameters not set.");
		if(m_x == null)
			throw new CipherError("Cannot decrypt without a private key.");
		int nByteLength = (m_p.bitLength() + 7) / 8;
		BigInteger bigInteger1 = new BigInteger(1, rgb[0]);
		BigInteger bigInteger2 = new BigInteger(1, rgb[1]);
		// Computes c1^(p-1-x)·c2 mod p, which by Fermat's little theorem equals c2/c1^x, giving
		// back the padded m. toByteArray drops m's leading 0x00, so the array normally starts with
		// the 0x02 byte.
		byte rgb2[] = bigInteger1.modPow(m_p.subtract(BigInteger.ONE).subtract(m_x), m_p).multiply(bigInteger2).mod(m_p).toByteArray();
		if(rgb2.length > nByteLength)
			throw new CipherError("Invalid cipher text length.");
		if(rgb2[0] > 2)
			throw new CipherError("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
		// Scans from index 1 for the separator, which needs at least 8 padding bytes before it.
		// For example, a 128-byte block holding a 117-byte message has its separator at index 9.
		int i = 1;
		for(int j = rgb2.length; i < j; i++)
			if(rgb2[i] == 0)
				break;

		if(i < 9)
			throw new CipherError("Inadequate amount of padding in encrypted message.");
		if(i == rgb2.length)
		{
			throw new CipherError("No delimiter between padding and encrypted data found.");
		} else
		{
			byte rgbResult[] = new byte[(rgb2.length - i) - 1];
			System.arraycopy(rgb2, i + 1, rgbResult, 0, rgbResult.length);
			return rgbResult;
		}
	}

	public ElGamalKeyData getParameters(boolean fExportPrivate)
		throws CipherError
	{
		if(m_g == null)
			generateKeys(true);
		ElGamalKeyData xParms = new ElGamalKeyData();
		xParms.p = CryptoUtil.toUnsignedBytes(m_p);
		xParms.g = CryptoUtil.toUnsignedBytes(m_g);
		xParms.y = CryptoUtil.toUnsignedBytes(m_y);
		if(fExportPrivate)
			xParms.x = CryptoUtil.toUnsignedBytes(m_x);
		return xParms;
	}

	@Override
	public void setParameters(ElGamalKeyData xParms)
		throws CipherError
	{
		BigInteger modulus = null;
		if(xParms.p != null)
			modulus = new BigInteger(1, xParms.p);
		// p is required and rejected when its intValue is 0. x is optional, and when absent any
		// earlier m_x is dropped.
		if(modulus == null || modulus.intValue() == 0 || xParms.g == null || xParms.y == null)
		{
			throw new CipherError("Specified ElGamal parameters are invalid.");
		} else
		{
			// In strong mode, a modulus length outside legalKeySizes is passed to rejectKeySize.
			// keySize then follows the new modulus.
			if(m_fUseStrongParams && !CryptoUtil.isLegalKeySize(legalKeySizes, modulus.bitLength()))
				CryptoUtil.rejectKeySize(legalKeySizes);
			keySize = modulus.bitLength();
			m_p = modulus;
			m_g = new BigInteger(1, xParms.g);
			if(xParms.y != null)
				m_y = new BigInteger(1, xParms.y);
			m_x = xParms.x == null ? null : new BigInteger(1, xParms.x);
			return;
		}
	}

	private void generateKeys(boolean fWantStrongParams)
		throws CipherError
	{
		SecureRandom rnd = new SecureRandom();
		// Strong mode uses a (keySize-1)-bit q, so p = 2q+1. Otherwise the table sizes q, and p-1 is q
		// times an even number.
		int nQBits = keySize - 1;
		if(!fWantStrongParams)
			nQBits = selectPrimeLength(keySize);
		BigInteger bigQ;
		do
		{
			// p = q·r + 1, where r has bit keySize-nQBits set and bit 0 cleared, so r is even. In
			// strong mode that leaves r = 2. The draw repeats until p has exactly keySize bits and
			// is probably prime.
			bigQ = new BigInteger(nQBits, 100, rnd);
			m_p = bigQ.multiply(new BigInteger(keySize - nQBits + 1, rnd).setBit(keySize - nQBits).clearBit(0)).add(BigInteger.ONE);
		} while(m_p.bitLength() != keySize || !m_p.isProbablePrime(100));
		BigInteger qCheck = BigInteger.ONE;
		BigInteger bigPCheck;
		do
		{
			// g is redrawn while the low 32 bits of g² mod p or g^q mod p equal 1. When p = 2q+1,
			// ruling both out leaves g of order p-1.
			m_g = new BigInteger(keySize / 2, rnd);
			qCheck = m_g.modPow(BigInteger.TWO, m_p);
			bigPCheck = m_g.modPow(bigQ, m_p);
		} while(qCheck.intValue() == 1 || bigPCheck.intValue() == 1);
		do
			m_x = new BigInteger(keySize, rnd);
		while(m_x.compareTo(m_p.subtract(BigInteger.ONE)) >= 0);
		m_y = m_g.modPow(m_x, m_p);
	}

	/**
	 * Fixed table of q lengths, for example 1024 bits gives 165 and 2048 gives 225. Beyond 5120
	 * bits the length is length/8 + 200, so 6144 gives 968.
	 */
	private int selectPrimeLength(int in_nModulusLength)
	{
		if(in_nModulusLength <= 512)
			return 119;
		if(in_nModulusLength <= 768)
			return 145;
		if(in_nModulusLength <= 1024)
			return 165;
		if(in_nModulusLength <= 1280)
			return 183;
		if(in_nModulusLength <= 1536)
			return 198;
		if(in_nModulusLength <= 1792)
			return 212;
		if(in_nModulusLength <= 2048)
			return 225;
		if(in_nModulusLength <= 2304)
			return 237;
		if(in_nModulusLength <= 2560)
			return 249;
		if(in_nModulusLength <= 2816)
			return 249;
		if(in_nModulusLength <= 3072)
			return 259;
		if(in_nModulusLength <= 3328)
			return 269;
		if(in_nModulusLength <= 3584)
			return 279;
		if(in_nModulusLength <= 3840)
			return 288;
		if(in_nModulusLength <= 4096)
			return 296;
		if(in_nModulusLength <= 4352)
			return 305;
		if(in_nModulusLength <= 4608)
			return 313;
		if(in_nModulusLength <= 4864)
			return 320;
		if(in_nModulusLength <= 5120)
			return 328;
		if(in_nModulusLength <= 2560)
			return 335;
		return in_nModulusLength / 8 + 200;
	}

	private BigInteger m_p;
	private BigInteger m_g;
	private BigInteger m_y;
	private BigInteger m_x;
	private boolean m_fUseStrongParams;
}
