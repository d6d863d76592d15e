package PelveDex;

/**
 * Gives the AlgorithmIdentifier of an EdDSA curve name (RFC 8410: no parameters).
 */
class AlgorithmIdentifiers
{
	static DigestAlgorithmIdentifier fromName(String name)
	{
		if ("Ed25519".equalsIgnoreCase(name)) {
			return new DigestAlgorithmIdentifier("1.3.101.112");
		}
		if ("Ed448".equalsIgnoreCase(name)) {
			return new DigestAlgorithmIdentifier("1.3.101.113");
		}
		throw new IllegalArgumentException("Unknown algorithm: " + name);
	}
}
