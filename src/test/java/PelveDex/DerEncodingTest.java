/*
 * Checks the DER codec classes by writing values with DerWriter and comparing them with bytes
 * built by hand or produced by the JDK, then decoding those bytes back. decodeTag returns how many
 * bytes it consumed, so a count equal to the input length means the whole structure was read. The
 * der helper re-encodes a decoded object, so a round trip can be compared byte for byte.
 * Certificates come from the JDK keytool run in a temporary folder and public keys from
 * KeyPairGenerator, so the decoded structures are ones another encoder produced.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DerEncodingTest
{
	/**
	 * Holds store.p12; JUnit removes the folder after each test, so every test starts without a
	 * keystore.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] hex(String text)
	{
		// Spaces are stripped first so expected bytes can be written in readable groups.
		return HexFormat.of().parseHex(text.replace(" ", ""));
	}

	private static byte[] der(TaggedObject element)
	{
		DerWriter writer = new DerWriter();
		element.encode(writer);
		return writer.toByteArray();
	}

	@Test
	public void encodesAndDecodesDerValues()
	{
		// Chosen where the minimal two's-complement content changes length: 127 fits one byte, 128
		// needs a leading 00 (00 80), -128 is one byte (80) and -129 takes two (ff 7f).
		for (int v : new int[] { 0, 1, -1, 127, 128, -128, -129, Integer.MIN_VALUE, Integer.MAX_VALUE }) {
			SignedIntValue number = new SignedIntValue();
			number.value = v;
			// BigInteger.toByteArray gives the minimal two's-complement form, at most four bytes
			// for an int, so the expected encoding is tag 2, one length byte, then this content.
			byte[] content = BigInteger.valueOf(v).toByteArray();
			DerWriter expected = new DerWriter();
			expected.write(2);
			expected.write(content.length);
			expected.write(content);
			assertArrayEquals(expected.toByteArray(), der(number));
			SignedIntValue decoded = new SignedIntValue();
			assertEquals(expected.size(), decoded.decodeTag(expected.toByteArray(), 0));
			assertEquals(v, decoded.value);
		}
		SignedIntValue number = new SignedIntValue();
		number.decodeTag(hex("02 02 ff 7f"), 0);
		assertEquals(-129, number.value);
		// A header with another tag is not consumed: decodeTag returns 0 and the object stays
		// marked absent, so an optional field can be probed without an exception.
		assertEquals(0, number.decodeTag(hex("04 01 00"), 0));
		assertFalse(number.present);

		// The bytes follow the header exactly as given, so any leading 00 has to be supplied by
		// the caller.
		assertArrayEquals(hex("03 03 00 01 02"), der(new TaggedByteArray(hex("00 01 02"))));

		DigestAlgorithmIdentifierSet digests = new DigestAlgorithmIdentifierSet();
		digests.elements.add(new DigestAlgorithmIdentifier("2.16.840.1.101.3.4.2.1"));
		// The set header wraps a sequence header, which wraps the identifier, and each length
		// counts only what lies inside it.
		assertArrayEquals(hex("31 0d 30 0b 06 09 60 86 48 01 65 03 04 02 01"), der(digests));

		TaggedValue text = new TaggedValue();
		text.setTextValue("abc");
		// Only the three characters are supplied; the expected bytes show them nested under two
		// headers.
		assertArrayEquals(hex("ff 29 05 0c 03 61 62 63"), der(text));
	}

	@Test
	public void rejectsBadInputWithEncodingErrors()
	{
		try {
			// Five content bytes carry a value wider than the 32-bit int field, so decoding must
			// throw an EncodingException rather than truncate.
			new SignedIntValue().decodeTag(hex("02 05 01 00 00 00 00"), 0);
			fail();
		} catch (EncodingException e) {
			assertEquals(446, e.getCode());
		}
		DigestAlgorithmIdentifierSet digests = new DigestAlgorithmIdentifierSet();
		// An element of another type than the identifier used above is put in the set, and
		// encoding must throw instead of writing it.
		digests.elements.add(new TaggedByteArray(new byte[1]));
		try {
			der(digests);
			fail();
		} catch (EncodingException e) {
			assertEquals(222, e.getCode());
		}
	}

	/**
	 * Uses the JDK's own keytool to create an Ed25519 key pair and its self-signed certificate in
	 * store.p12, then reads the certificate back through KeyStore. Both calls in a test write to
	 * the same file under different aliases. Output is discarded, so a failure shows only as a
	 * non-zero exit code.
	 */
	private byte[] keytoolCertificate(String alias) throws Exception
	{
		File store = new File(folder.getRoot(), "store.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-alias", alias, "-keyalg", "Ed25519", "-dname", "CN=" + alias, "-keystore", store.getPath(),
			"-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		return keys.getCertificate(alias).getEncoded();
	}

	@Test
	public void decodesAndReencodesStructures() throws Exception
	{
		byte[] first = keytoolCertificate("first");
		byte[] second = keytoolCertificate("second");
		CompositePacket certificate = new CompositePacket();
		// The decode must consume the whole certificate, and re-encoding must give back exactly
		// the keytool bytes, which holds only if every part keeps its original encoding.
		assertEquals(first.length, certificate.decodeTag(first, 0));
		assertTrue(certificate.decoded);
		assertEquals(3, certificate.trailerPart.tag);
		assertArrayEquals(first, der(certificate));

		byte[] attribute = hex("3018 0609 2a864886f70d010903 310b 0609 2a864886f70d010701");
		AttributeSequence sequence = new AttributeSequence();
		assertEquals(attribute.length, sequence.decodeTag(attribute, 0));
		assertEquals(1, sequence.secondElement.elements.size());
		// encodedHeader keeps the two header bytes as they were read, so re-encoding writes them
		// back unchanged.
		assertArrayEquals(hex("31 0b"), sequence.secondElement.encodedHeader);
		assertArrayEquals(attribute, der(sequence));

		DerWriter set = new DerWriter();
		set.write(first);
		set.write(second);
		// wrap puts a set header (0x31) with the right length around the two certificates already
		// written.
		set.wrap(0x31);
		CertificateSequence certificates = new CertificateSequence();
		assertEquals(set.size(), certificates.decodeTag(set.toByteArray(), 0));
		assertEquals(2, certificates.elements.size());
		assertTrue(certificates.elements.get(1) instanceof CertificateItem);
		assertArrayEquals(set.toByteArray(), der(certificates));

		// A JDK public key encodes as X.509 SubjectPublicKeyInfo: an algorithm sequence (0x30)
		// followed by a bit string (0x03), the two parts the codec exposes.
		byte[] keyInfo = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic().getEncoded();
		SequentialCodec codec = new SequentialCodec();
		assertEquals(keyInfo.length, codec.decode(keyInfo, 0));
		assertEquals(0x30, codec.firstCodec.tag);
		assertEquals(0x03, codec.secondCodec.tag);
		assertArrayEquals(keyInfo, der(codec));
	}

	@Test
	public void encodesEdDsaPublicKeysLikeTheJdk() throws Exception
	{
		for (String curve : new String[] { "Ed25519", "Ed448" }) {
			PublicKey jdkKey = KeyPairGenerator.getInstance(curve).generateKeyPair().getPublic();
			byte[] encoded = jdkKey.getEncoded();
			// For both curves the JDK encoding starts with a 12-byte header, so the rest is the
			// raw key that EdDsaPublicKey takes. Rebuilding from it must give the same bytes, and
			// the JDK KeyFactory must accept the result as equal to its own key.
			byte[] raw = Arrays.copyOfRange(encoded, 12, encoded.length);
			EdDsaPublicKey key = new EdDsaPublicKey(raw, new AlgorithmParams(curve));
			assertArrayEquals(encoded, key.getEncoded());
			assertEquals(jdkKey, KeyFactory.getInstance("EdDSA").generatePublic(new X509EncodedKeySpec(key.getEncoded())));
			// Equality and hashing go by key bytes and curve, not identity: clones compare equal
			// and are found in a HashSet, while different bytes of the same length do not.
			assertEquals(key, new EdDsaPublicKey(raw.clone(), new AlgorithmParams(curve)));
			assertTrue(new HashSet<>(List.of(key)).contains(new EdDsaPublicKey(raw.clone(), new AlgorithmParams(curve))));
			assertNotEquals(key, new EdDsaPublicKey(new byte[raw.length], new AlgorithmParams(curve)));
		}
	}
}
