/*
 * Abstract converter between a long and a span of bytes given by buffer, offset and length.
 */
package PelveDex;

abstract class LongByteConverter
{
	public abstract void putLong(long value, byte[] buffer, int offset, int length);

	public abstract long getLong(byte[] buffer, int offset, int length);
}
