package PelveDex;

/**
 * Reads and writes DER definite lengths: short form below 0x80, long form 0x81 to 0x84.
 */
class DerLength
{
	static EncodingException error()
	{
		return new EncodingException(446, "Error decoding.");
	}

	/**
	 * Returns the number of length octets starting at the position.
	 */
	static int octets(byte[] data, int position)
	{
		int first = position < data.length ? data[position] & 0xFF : 0x80;
		if (first < 0x80) {
			return 1;
		}
		int count = first & 0x7F;
		if (count == 0 || count > 4 || position + count >= data.length) {
			throw error();
		}
		return 1 + count;
	}

	/**
	 * Reads the length whose lengthFormat octets end just before contentOffset.
	 */
	static int read(byte[] data, int contentOffset, int lengthFormat)
	{
		int position = contentOffset - lengthFormat;
		if (lengthFormat == 1) {
			return data[position] & 0xFF;
		}
		int length = 0;
		for (int i = 1; i < lengthFormat; i++) {
			length = (length << 8) | (data[position + i] & 0xFF);
		}
		return length;
	}

	static byte[] encode(int length)
	{
		if (length < 0x80) {
			return new byte[] { (byte)length };
		}
		int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
		byte[] octets = new byte[count + 1];
		octets[0] = (byte)(0x80 | count);
		for (int i = count; i > 0; i--, length >>>= 8) {
			octets[i] = (byte)length;
		}
		return octets;
	}
}
