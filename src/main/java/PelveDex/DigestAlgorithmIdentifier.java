package PelveDex;

/**
 * An AlgorithmIdentifier SEQUENCE (OID and optional parameters), its content kept as encoded.
 */
class DigestAlgorithmIdentifier extends TaggedObject
{
	public DigestAlgorithmIdentifier()
	{
		tag = 0x30;
	}

	/**
	 * An identifier of the dotted OID without parameters.
	 */
	public DigestAlgorithmIdentifier(String oid)
	{
		this();
		DerWriter writer = new DerWriter();
		writer.writePrimitive(DerWriter.encodeOid(oid), 6);
		value = writer.toByteArray();
	}
}
