package PelveDex;

/**
 * Encodes and decodes a DER SEQUENCE (tag 48, 0x30) of two fields. encode writes both fields into
 * a temporary writer, wraps the result with the tag and copies it out. decodeBody decodes the
 * fields in order and stops at the first one that is incomplete.
 */
class SequentialCodec extends TaggedObject
{
	DerField firstCodec;
	DerField secondCodec;

	public SequentialCodec()
	{
		tag = 48;
		firstCodec = new DerField();
		secondCodec = new DerField();
	}

	@Override
	public void encode(DerWriter output) throws EncodingException
	{
		DerWriter contents = new DerWriter();

		this.firstCodec.encode(contents);
		this.secondCodec.encode(contents);

		contents.wrapWithTag(this.tag);
		output.write(contents.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] data, int offset)
	{
		// Each decode returns the offset after its field, which becomes the start of the next
		// step.
		int afterFirst = this.firstCodec.decode(data, offset);

		if (!this.firstCodec.complete) {
			return afterFirst;
		}

		int afterSecond = this.secondCodec.decode(data, afterFirst);

		if (!this.secondCodec.complete) {
			return afterSecond;
		}

		// Any bytes after the two fields are left to decodeTrailer.
		return decodeTrailer(data, afterSecond);
	}
}
