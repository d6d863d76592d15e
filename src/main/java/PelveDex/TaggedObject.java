package PelveDex;

import java.util.Arrays;

/**
 * Base of the DER elements: one identifier octet, a definite length and the content.
 * Subclasses override whichever of the encode or decode hooks they need; every name leads to the
 * same operation, and the decoded flag is kept under each name the subclasses read.
 */
abstract class TaggedObject
{
	/** The tag of an opaque element, which takes whatever tag it decodes. */
	static final int ANY_TAG = -1;

	protected int tag = ANY_TAG;
	protected byte[] value;
	protected byte[] contents;
	protected int length;
	protected int lengthFormat;
	boolean present, decoded, parsed, complete;
	private int contentEnd;
	private boolean inEncode;

	public void encode(DerWriter writer) throws EncodingException
	{
		inEncode = true;
		try {
			write(writer);
		} finally {
			inEncode = false;
		}
	}

	public void write(DerWriter writer) throws EncodingException
	{
		if (!inEncode) {
			encode(writer);
			return;
		}
		encodeDefault(writer);
	}

	/**
	 * Writes the content under the tag; an opaque element never set writes nothing.
	 */
	protected void encodeDefault(DerWriter writer)
	{
		if (tag != ANY_TAG || value != null) {
			writer.writePrimitive(value, tag);
		}
	}

	/**
	 * Decodes the element at the offset and returns the offset after it. An element whose tag
	 * differs is absent: the flags stay false and the offset is returned unchanged.
	 */
	public int decodeTag(byte[] data, int offset) throws EncodingException
	{
		present = decoded = parsed = complete = false;
		if (offset >= data.length || (tag != ANY_TAG && (data[offset] & 0xFF) != tag)) {
			return offset;
		}
		if ((data[offset] & 0x1F) == 0x1F) {
			throw DerLength.error();
		}
		tag = data[offset] & 0xFF;
		lengthFormat = DerLength.octets(data, offset + 1);
		int start = offset + 1 + lengthFormat;
		length = DerLength.read(data, start, lengthFormat);
		contentEnd = start + length;
		if (length < 0 || contentEnd > data.length) {
			throw DerLength.error();
		}
		return decodeValue(data, start);
	}

	public int decodeFrom(byte[] data, int offset)
	{
		return decodeTag(data, offset);
	}

	public int decode(byte[] data, int offset)
	{
		return decodeTag(data, offset);
	}

	protected int decodeValue(byte[] data, int offset)
	{
		return decodeBody(data, offset);
	}

	protected int decodeBody(byte[] data, int offset)
	{
		return readFrom(data, offset);
	}

	/**
	 * Keeps the content as it is, so that the element re-encodes byte for byte.
	 */
	protected int readFrom(byte[] data, int offset)
	{
		contents = Arrays.copyOfRange(data, offset, offset + length);
		value = contents;
		decode();
		return finishDecoding(data, offset + length);
	}

	/**
	 * Reads the decoded contents; nothing by default.
	 */
	protected void decode()
	{
	}

	/**
	 * Checks that decoding ended where the content ends and marks the element decoded.
	 */
	protected int finishDecoding(byte[] data, int offset)
	{
		if (offset != contentEnd) {
			throw DerLength.error();
		}
		present = decoded = parsed = complete = true;
		return offset;
	}

	protected int decodeEnd(byte[] data, int offset)
	{
		return finishDecoding(data, offset);
	}

	protected int decodeTrailer(byte[] data, int offset)
	{
		return finishDecoding(data, offset);
	}
}
