package PelveDex;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes an HMAC with the JCA Mac class from a fixed provider. The key must be set before the
 * first update, because the Mac is initialized lazily on the first updateBlock. After that, setKey
 * is refused until finish or reset clears the flag. reset obtains a fresh Mac instance.
 */
class HmacEngine extends DigestEngine
{
	private Mac mac = null;
	private Key key = null;
	private String algorithm;
	private boolean initialized;

	public HmacEngine(String algorithm) throws CryptoException
	{
		this.algorithm = algorithm;
		this.initialized = false;

		// Digest size in bits, taken from the algorithm name's suffix, or -1 when the name is
		// empty or the suffix is not recognized.
		this.digestBits = digestBitsFor(algorithm);
		reset();
	}

	@Override
	public void setKey(byte[] keyBytes)
			throws CryptoException
	{
		if (this.initialized) {
			throw new CryptoException("Cannot set key once hashing has begun.");
		}

		// The algorithm name doubles as the SecretKeySpec algorithm.
		this.key = new SecretKeySpec(keyBytes, this.algorithm);
	}

	@Override
	public void reset()
			throws CryptoException
	{
		try
		{
			this.mac = Mac.getInstance(this.algorithm, "BCFIPS");
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}

		this.initialized = false;
	}

	@Override
	protected void updateBlock(byte[] data, int offset, int length)
			throws CryptoException
	{
		if (!this.initialized) {
			this.initialized = true;

			try {
				// Initializing here rather than in setKey means the key current at the first
				// update is the one used.
				this.mac.init(this.key);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
		}
		this.mac.update(data, offset, length);
	}

	@Override
	protected byte[] finish()
			throws CryptoException
	{
		this.initialized = false;
		// Clearing the flag lets setKey run again, and the next update re-initializes the Mac with
		// whatever key is then set.
		return this.mac.doFinal();
	}

	private static int digestBitsFor(String algorithm)
	{
		if (StringUtil.isNullOrEmpty(algorithm)) {
			return -1;
		}
		// Suffix matching is case-sensitive: "hmacsha256" gives 256 while "HmacSHA256" gives -1.
		if (algorithm.endsWith("sha1")) {
			return 160;
		}

		if (algorithm.endsWith("sha256")) {
			return 256;
		}

		if (algorithm.endsWith("sha224")) {
			return 224;
		}

		if (algorithm.endsWith("sha384")) {
			return 384;
		}

		if (algorithm.endsWith("sha512")) {
			return 512;
		}

		if (algorithm.endsWith("md5")) {
			return 128;
		}
		return -1;
	}
}
