package PelveDex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Collects DER output: primitives, integers, raw bytes, and a tag and length wrapped around
 * all that was written.
 */
class DerWriter extends ByteArrayOutputStream
{
	public void writePrimitive(byte[] content, int tag)
	{
		write(tag);
		write(DerLength.encode(content.length));
		write(content);
	}

	public void writeInteger(int value, int tag)
	{
		writePrimitive(BigInteger.valueOf(value).toByteArray(), tag);
	}

	/**
	 * Replaces what was written with tag, length and those bytes.
	 */
	public void wrap(int tag)
	{
		byte[] inner = toByteArray();
		reset();
		writePrimitive(inner, tag);
	}

	public void wrapWithTag(int tag)
	{
		wrap(tag);
	}

	public void seal(int tag)
	{
		wrap(tag);
	}

	@Override
	public void write(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	public void writeRaw(byte[] bytes)
	{
		write(bytes);
	}

	/**
	 * Writes a number in base 128, high groups first, with the top bit set on all but the last.
	 */
	static byte[] base128(long number)
	{
		byte[] buffer = new byte[10];
		int i = buffer.length;
		buffer[--i] = (byte)(number & 0x7F);
		while ((number >>>= 7) != 0) {
			buffer[--i] = (byte)(0x80 | (number & 0x7F));
		}
		return Arrays.copyOfRange(buffer, i, buffer.length);
	}

	/**
	 * Returns the content octets of an OBJECT IDENTIFIER given in dotted form.
	 */
	static byte[] encodeOid(String dotted)
	{
		String[] arcs = dotted.split("\\.");
		DerWriter out = new DerWriter();
		out.write(base128(40 * Long.parseLong(arcs[0]) + Long.parseLong(arcs[1])));
		for (int i = 2; i < arcs.length; i++) {
			out.write(base128(Long.parseLong(arcs[i])));
		}
		return out.toByteArray();
	}
}
