package PelveDex;

/**
 * Builds a SubjectPublicKeyInfo: SEQUENCE { algorithm, BIT STRING public key }.
 */
class KeyInfoBuilder
{
	DigestAlgorithmIdentifier algorithm;
	byte[] publicKey;

	public byte[] encode()
	{
		DerWriter writer = new DerWriter();
		algorithm.encode(writer);
		// The first BIT STRING octet counts the unused bits: none.
		byte[] bits = new byte[publicKey.length + 1];
		System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
		new TaggedByteArray(bits).encode(writer);
		writer.wrap(0x30);
		return writer.toByteArray();
	}
}
