/*
 * Checks the Blowfish, CAST-128, ElGamal, AES-GCM and HMAC classes against fixed expected outputs
 * and against results from the JDK and the BCFIPS provider on random data. The provider is
 * registered once before the tests. All random inputs come from one seeded Random, and the helpers
 * make random arrays and join two arrays.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cipher and HMAC jobs, checked against the JDK and BCFIPS.
 */
public class CryptoTest
{
	private static final HexFormat HEX = HexFormat.of();
	/**
	 * The seed fixes the byte sequence, but which bytes a test gets depends on how much earlier
	 * tests have drawn.
	 */
	private static final Random RND = new Random(7);

	@BeforeClass
	public static void provider()
	{
		// The provider is added only when none named BCFIPS is installed yet.
		if (Security.getProvider("BCFIPS") == null) {
			Security.addProvider(new BouncyCastleFipsProvider());
		}
	}

	private static byte[] random(int n)
	{
		byte[] b = new byte[n];
		RND.nextBytes(b);
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void blowfishDecryptsJdkCiphertext() throws Exception
	{
		BlowfishCipher zero = new BlowfishCipher(new byte[8], new byte[8], BlockCipherBase.OFB, BlockCipherBase.PADDING_NONE, BlockCipherBase.ENCRYPT);
		assertEquals("4ef997456198dd78", HEX.formatHex(zero.transformFinalBlock(new byte[8], 0, 8)));

		byte[] key = random(16);
		byte[] iv = random(8);
		// Index 0 is unused so that modes[mode] lines up with the mode codes 1 to 4, which the
		// loop passes straight to the cipher.
		String[] modes = { "", "CBC", "ECB", "OFB", "CFB" };
		for (int mode = 1; mode <= 4; mode++) {
			for (String jdkPadding : new String[] { "PKCS5Padding", "NoPadding", "ISO10126Padding" }) {
				// Maps each JDK padding name to the cipher's padding code: PKCS5 to 2, none to 1,
				// ISO 10126 to 5.
				int padding = jdkPadding.startsWith("PKCS") ? 2 : jdkPadding.startsWith("No") ? 1 : 5;
				// Without padding, CBC and ECB need whole 8-byte blocks, so 24 bytes; every other
				// case uses 21 to leave a partial block.
				byte[] plain = random(padding == 1 && mode <= 2 ? 24 : 21);
				Cipher jdk = Cipher.getInstance("Blowfish/" + modes[mode] + "/" + jdkPadding);
				SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
				// ECB takes no IV, so the JDK cipher is initialised without one.
				if (mode == BlockCipherBase.ECB) {
					jdk.init(Cipher.ENCRYPT_MODE, spec);
				} else {
					jdk.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
				}
				byte[] ct = jdk.doFinal(plain);
				BlowfishCipher ours = new BlowfishCipher(key, iv, mode, padding, BlockCipherBase.DECRYPT);
				// Decrypting twice with one object checks that transformFinalBlock leaves it ready
				// for another message with the same key and IV.
				for (int run = 0; run < 2; run++) {
					byte[] out = new byte[ct.length];
					// The first 8 bytes go through transformBlock and the rest through
					// transformFinalBlock, and the joined output must equal the plaintext.
					int n = ours.transformBlock(ct, 0, 8, out, 0);
					byte[] got = concat(Arrays.copyOf(out, n), ours.transformFinalBlock(ct, 8, ct.length - 8));
					assertArrayEquals(modes[mode] + "/" + jdkPadding, plain, got);
				}
			}
		}

		// Zeros and ANSI X9.23: padded by hand, encrypted by the JDK without padding.
		byte[] padded = HEX.parseHex("0102030405000000" + "0a0b0c0000000003");
		Cipher jdk = Cipher.getInstance("Blowfish/CBC/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
		byte[] ct = jdk.doFinal(padded);
		// With zero padding all 16 bytes come back, trailing zeros included.
		assertArrayEquals(padded, new BlowfishCipher(key, iv, 1, BlockCipherBase.PADDING_ZEROS, 1).transformFinalBlock(ct, 0, 16));
		// Under ANSI X9.23 the result is 13 of the 16 bytes, so three pad bytes are removed.
		assertArrayEquals(HEX.parseHex("01020304050000000a0b0c0000"), new BlowfishCipher(key, iv, 1, BlockCipherBase.PADDING_ANSIX923, 1).transformFinalBlock(ct, 0, 16));
		try {
			// The same ciphertext read as PKCS7-padded must be rejected with the message shown.
			new BlowfishCipher(key, iv, 1, BlockCipherBase.PADDING_PKCS7, 1).transformFinalBlock(ct, 0, 16);
			fail("bad padding accepted");
		} catch (CryptoException e) {
			assertEquals("Padding is invalid and cannot be removed.", e.getMessage());
		}
	}

	@Test
	public void cast128EncryptsLikeRfc2144AndBcfips() throws Exception
	{
		byte[] plain = HEX.parseHex("0123456789abcdef");
		// The keys are 16, 10 and 5 bytes long, and each encrypts the same block in ECB.
		String[][] vectors = { { "0123456712345678234567893456789a", "238b4fe5847e44b2" },
				{ "01234567123456782345", "eb6a711a2c02271b" }, { "0123456712", "7ac816d16e9b302e" } };
		for (String[] v : vectors) {
			CipherBlockStream ecb = new CipherBlockStream(HEX.parseHex(v[0]), null, BlockCipherBase.ECB, BlockCipherBase.PADDING_NONE, BlockCipherBase.ENCRYPT);
			assertEquals(v[1], HEX.formatHex(ecb.transformFinalBlock(plain, 0, 8)));
		}
		byte[] key = random(16);
		byte[] iv = random(8);
		// Thirty-seven bytes are not a multiple of 8, so PKCS7 must add 3 bytes, and the result
		// must match BCFIPS byte for byte.
		byte[] data = random(37);
		Cipher bc = Cipher.getInstance("CAST5/CBC/PKCS7Padding", "BCFIPS");
		bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "CAST5"), new IvParameterSpec(iv));
		CipherBlockStream cbc = new CipherBlockStream(key, iv, BlockCipherBase.CBC, BlockCipherBase.PADDING_PKCS7, BlockCipherBase.ENCRYPT);
		assertArrayEquals(bc.doFinal(data), cbc.transformFinalBlock(data, 0, data.length));
	}

	@Test
	public void elGamalKeysRoundTripAndReadBcfips() throws Exception
	{
		ElGamalCipher maker = new ElGamalCipher();
		maker.setKeySize(512);
		// getParameters(true) exports the private part as well, which lets a second object decrypt
		// what the first encrypts.
		ElGamalKeyData key = maker.getParameters(true);
		ElGamalCipher ours = new ElGamalCipher();
		ours.setParameters(key);
		byte[] message = "attack at dawn".getBytes();
		assertArrayEquals(message, ours.decrypt(maker.encrypt(message)));

		BigInteger p = new BigInteger(1, key.p);
		// For odd p, shifting right by one gives (p-1)/2, so p must be a safe prime 2q+1. g^q mod
		// p not being 1 means g lies outside the subgroup of order q.
		BigInteger q = p.shiftRight(1);
		assertTrue("p = 2q+1 with q prime", q.isProbablePrime(50));
		assertNotEquals(BigInteger.ONE, new BigInteger(1, key.g).modPow(q, p));
		ElGamalCipher publicOnly = new ElGamalCipher();
		publicOnly.setParameters(key);
		// Setting public-only parameters after full ones must drop the earlier private key, so
		// decrypt must fail.
		publicOnly.setParameters(maker.getParameters(false));
		try {
			publicOnly.decrypt(maker.encrypt(message));
			fail("the earlier private key kept");
		} catch (CipherError e) {
			assertEquals("Cannot decrypt without a private key.", e.getMessage());
		}
		KeyFactory factory = KeyFactory.getInstance("ElGamal", "BCFIPS");
		Cipher bc = Cipher.getInstance("ElGamal/NONE/PKCS1Padding", "BCFIPS");
		// BCFIPS encrypts with the public value y, the prime p and the generator g taken from the
		// generated key.
		bc.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new DHPublicKeySpec(new BigInteger(1, key.y), p, new BigInteger(1, key.g))));
		byte[] ct = bc.doFinal(message);
		// The BCFIPS ciphertext is split into two equal halves, passed as the two parts of the
		// pair.
		int k = ct.length / 2;
		assertArrayEquals(message, ours.decrypt(new byte[][] { Arrays.copyOf(ct, k), Arrays.copyOfRange(ct, k, ct.length) }));

		try {
			// A message of the modulus length in bytes minus 10, which is 64 - 10 = 54 for a
			// 512-bit p, must be rejected as too long.
			ours.encrypt(new byte[(p.bitLength() + 7) / 8 - 10]);
			fail("long message accepted");
		} catch (CipherError e) {
			assertEquals("Message too long.", e.getMessage());
		}
		try {
			// 500 is refused as a key size while 512 above is accepted.
			new ElGamalCipher().setKeySize(500);
			fail("illegal key size accepted");
		} catch (CipherError e) {
			assertEquals("Specified key is not a valid size for this algorithm.", e.getMessage());
		}
	}

	@Test
	public void aesGcmModeMatchesJdk() throws Exception
	{
		AesGcmMode enc = new AesGcmMode(false);
		enc.initCipher(new byte[16], 16, new byte[12]);
		// With true as the last argument the output is the ciphertext followed by the 16-byte tag:
		// 16 + 16 = 32 bytes, or 64 hex digits.
		assertEquals("0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf", HEX.formatHex(enc.encryptWithTag(new byte[16], 0, 16, true)));

		byte[] key = random(16);
		byte[] iv = random(12);
		byte[] plain = random(100);
		Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] expected = jdk.doFinal(plain);
		// initCipher on the same object starts a new message with the new key and IV.
		enc.initCipher(key, 16, iv);
		byte[] got = new byte[0];
		int off = 0;
		// The chunks add up to 5+20+40+35 = 100, and only the last one, where off + chunk reaches
		// 100, passes true, so the tag is added once at the end.
		for (int chunk : new int[] { 5, 20, 40, 35 }) {
			got = concat(got, enc.encryptWithTag(plain, off, chunk, off + chunk == plain.length));
			off += chunk;
		}
		assertArrayEquals(expected, got);

		AesGcmMode dec = new AesGcmMode(true);
		dec.initCipher(key, 16, iv);
		assertArrayEquals(plain, dec.decryptWithTag(expected, 0, expected.length, true));
		// Flipping one bit of the ciphertext must make the tag check fail, with
		// AEADBadTagException as the cause.
		expected[3] ^= 1;
		dec.initCipher(new byte[0], 16, iv);
		try {
			dec.decryptWithTag(expected, 0, expected.length, true);
			fail("tampered data accepted");
		} catch (CryptoException e) {
			assertTrue(e.getCause() instanceof AEADBadTagException);
		}
	}

	@Test
	public void hmacMatchesRfc4231AndJdk() throws Exception
	{
		HmacEngine engine = new HmacEngine("hmacsha256");
		engine.setKey("Jefe".getBytes());
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				HEX.formatHex(engine.digest("what do ya want for nothing?".getBytes())));
		// Once update has started a message the key is fixed, and setKey must throw.
		engine.update(new byte[3], 0, 3);
		try {
			engine.setKey(new byte[4]);
			fail("key changed mid-message");
		} catch (CryptoException e) {
			assertEquals("Cannot set key once hashing has begun.", e.getMessage());
		}

		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
		// HmacUtil.hmac takes the data first and the key second; after ByteUtil.encode with 8, the
		// result must equal the JDK MAC in lowercase hex.
		String proof = StringUtil.fromBytes(ByteUtil.encode(HmacUtil.hmac("token".getBytes(), "secret".getBytes()), 8));
		assertEquals(HEX.formatHex(mac.doFinal("token".getBytes())), proof);
	}
}
