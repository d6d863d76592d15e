package PelveDex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * A constructed element of any class and tag number holding one text (UTF8String) or number
 * (INTEGER). Each setter stores its value in encoded form.
 */
abstract class TaggedBase extends TaggedObject
{
	private byte[] tagNumber;
	private int tagClass;
	private int kind;

	protected byte[] encodeTagNumber(long number)
	{
		return DerWriter.base128(number);
	}

	protected void setTagNumber(byte[] tagNumber)
	{
		this.tagNumber = tagNumber;
	}

	protected void setTagClass(int tagClass)
	{
		this.tagClass = tagClass & 0xC0;
	}

	/**
	 * Stores the encoded value; kind 0 is text and kind 1 a number.
	 */
	protected void setValue(byte[] encoded, int kind)
	{
		this.value = encoded;
		this.kind = kind;
	}

	protected byte[] encodeString(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	protected byte[] encodeLong(long number)
	{
		return BigInteger.valueOf(number).toByteArray();
	}

	@Override
	protected void encodeDefault(DerWriter writer)
	{
		DerWriter inner = new DerWriter();
		inner.writePrimitive(value, kind == 0 ? 0x0C : 0x02);
		if (tagNumber.length == 1 && tagNumber[0] < 0x1F) {
			inner.wrap(tagClass | 0x20 | tagNumber[0]);
			writer.write(inner.toByteArray());
			return;
		}
		writer.write(tagClass | 0x3F);
		writer.write(tagNumber);
		writer.write(DerLength.encode(inner.size()));
		writer.write(inner.toByteArray());
	}
}
