/*
 * Reads bytes from an array held by reference, moving one position forward, and turns the
 * IOException of the inherited multi-byte reads into UncheckedIOException.
 */
package PelveDex;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A ByteReader over a byte array.
 */
class InputBuffer extends ByteReader
{
	private final byte[] data;
	private int position = 0;

	InputBuffer(byte[] data)
	{
		this.data = data;
	}

	@Override
	public int read()
	{
		// The mask gives 0 to 255, so a byte 0xFF is not mistaken for the end marker -1.
		return this.position < this.data.length ? this.data[this.position++] & 0xFF : -1;
	}

	@Override
	public boolean hasMore()
	{
		return this.position < this.data.length;
	}

	@Override
	public int readInto(byte[] b, int index, int maxSize)
	{
		// At the end n is 0, so this returns 0 rather than -1.
		int n = Math.min(maxSize, this.data.length - this.position);
		System.arraycopy(this.data, this.position, b, index, n);
		this.position += n;
		return n;
	}

	@Override
	public int readInt()
	{
		try {
			// The inherited method declares IOException; it is rethrown unchecked.
			return super.readInt();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public byte[] readBytes(int size)
	{
		try {
			return super.readBytes(size);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
