/*
 * Splits the bytes of a wrapped input stream at each occurrence of a boundary byte sequence. Bytes
 * are buffered, and findNextBoundary records where the next match starts. Both read methods hand
 * out only bytes before that match, then return -2 once when the reader stands on it and skip past
 * it. fill and growBuffer move unread bytes to the buffer start before reading more, so position,
 * filled, safeLimit and boundaryStart are all offsets into the current buffer. An I/O error during
 * a refill is stored and thrown by every later read.
 */
package PelveDex;

import java.io.IOException;
import java.io.InputStream;

class BoundaryInputStream extends InputStream
{
	private InputStream source;
	private byte[] boundary;
	private boolean open = true;
	private int bufferSize = 20000;

	private int totalRead = 0;
	private int position = 0;
	/**
	 * Offset in the buffer where the next boundary match begins, or filled + 1 when none is
	 * buffered, so position can never equal it. The initial value is one past the default buffer
	 * length, so no boundary is reported before the first search.
	 */
	private int boundaryStart = 20001;
	/**
	 * Bytes before this offset can be returned without a boundary possibly straddling the end of
	 * the buffered data. For example, filled 100 with a 10-byte boundary gives 91.
	 */
	private int safeLimit = 0;
	private int filled = 0;
	private byte[] buffer = new byte[20000];
	/**
	 * Set by fill or growBuffer when the source throws; both read methods rethrow it on every
	 * later call.
	 */
	IOException error = null;
	private boolean boundaryFound = false;
	private boolean checkTerminator = false;

	BoundaryInputStream(InputStream in, byte[] boundary)
	{
		this.source = in;
		this.boundary = boundary;
	}

	private void findNextBoundary()
	{
		// The last offset where a whole boundary can still begin is filled - boundary.length, so
		// safeLimit sits one past it.
		this.safeLimit = (this.filled - this.boundary.length + 1);

		int searchFrom = this.position;
		int found;
		do
		{
			found = ArrayUtils.indexOf(this.buffer, this.boundary, searchFrom, this.filled);
			// With checkTerminator set, a match counts only if it is followed by a terminator
			// byte; otherwise the search resumes after that match. A match at the very end of the
			// buffered data is accepted.
			if ((!this.checkTerminator)
					|| (found == -1)
					|| (this.filled <= found + this.boundary.length))
				break;
			// A real boundary is followed by '-', CR, LF, space or tab
			byte next = this.buffer[(found + this.boundary.length)];
			if ((next == 45) || (next == 13) || (next == 10) || (next == 32) || (next == 9)) {
				break;
			}
			searchFrom = found + this.boundary.length;
		}while (found != -1);

		// With no match, filled + 1 is stored so that the position check in read never fires for
		// this buffer content.
		this.boundaryStart = ((found != -1) ? found : this.filled + 1);
	}

	public void setCheckTerminator(boolean checkTerminator) {
		this.checkTerminator = checkTerminator;
	}

	public void setBoundary(byte[] boundary) {
		this.boundaryFound = false;
		this.boundary = boundary;

		// If fewer than the new boundary's length of bytes remain unread, the buffer is refilled
		// first so the search below can see a full match.
		if (this.position + this.boundary.length > this.filled) {
			fill();
		}
		findNextBoundary();
	}

	private void fill()
	{
		// The count of unread bytes; shifting them to offset 0 keeps pending data while freeing
		// room at the end.
		int i = this.filled - this.position;
		System.arraycopy(this.buffer, this.position, this.buffer, 0, i);
		// safeLimit moves by the same amount so it stays relative to the new offsets until
		// findNextBoundary recomputes it.
		this.safeLimit -= this.position;
		this.position = 0;
		try
		{
			// Reads at most bufferSize - i more bytes, and a short read is accepted.
			int read = this.source.read(this.buffer, i, this.bufferSize - i);

			// At end of stream the flag turns false, and from then on the read methods serve the
			// remaining buffered bytes without looking for boundaries.
			this.open = (read != -1);

			if (!this.open) {
				read = 0;
			}

			this.filled = i + read;
			this.totalRead += read;
		} catch (IOException e) {
			this.error = e;
		}
	}

	/**
	 * Replaces the buffer with one of newBufferSize bytes, keeps the unread bytes at its start and
	 * reads from the source to fill the rest.
	 */
	private void growBuffer(int newBufferSize)
	{
		int i = this.filled - this.position;
		byte[] oldBuffer = this.buffer;
		this.bufferSize = newBufferSize;
		this.buffer = new byte[newBufferSize];
		System.arraycopy(oldBuffer, this.position, this.buffer, 0, i);
		this.position = 0;
		try
		{
			int read = this.source.read(this.buffer, i, newBufferSize - i);

			this.open = (read != -1);

			if (!this.open) {
				read = 0;
			}

			this.filled = i + read;
			this.totalRead += read;
		} catch (IOException e) {
			this.error = e;
		}
	}

	@Override
	public int read()
			throws IOException
	{
		if (this.error != null) {
			throw this.error;
		}

		if (!this.open) {
			// Bytes come back as unsigned values 0 to 255, then -1 once the buffer is drained.
			return this.position < this.filled ? this.buffer[(this.position++)] & 0xFF : -1;
		}

		// -2 signals that a boundary was reached
		if (this.position == this.boundaryStart) {
			// Skipping the boundary bytes and searching again makes the next call continue with
			// the data after this boundary.
			this.position += this.boundary.length;
			findNextBoundary();
			this.boundaryFound = true;
			return -2;
		}
		// Near the end of the buffered data a boundary might be only partly read, so the buffer is
		// refilled and searched before a byte is returned. The recursive call runs the boundary
		// check again.
		if (this.position >= this.safeLimit) {
			fill();
			findNextBoundary();
			return read();
		}
		return this.buffer[(this.position++)] & 0xFF;
	}

	@Override
	public int read(byte[] target, int offset, int length)
			throws IOException
	{
		if (this.error != null) {
			throw this.error;
		}

		if (!this.open) {
			// Copies min(length, remaining) bytes, and returns -1 only when none remain.
			int i = length < this.filled - this.position ? length : this.filled - this.position;

			if (i == 0) {
				return -1;
			}
			System.arraycopy(this.buffer, this.position, target, offset, i);
			this.position += i;
			return i;
		}
		if (this.position == this.boundaryStart) {
			this.position += this.boundary.length;
			findNextBoundary();
			this.boundaryFound = true;
			return -2;
		}
		// A boundary lies inside the requested range, so only the bytes before it are returned,
		// and the next call lands on boundaryStart and gets -2. For example, position 10,
		// boundaryStart 25 and length 100 return 15 bytes. The boundaryStart < filled test
		// excludes the no-match value filled + 1.
		if ((this.position + length >= this.boundaryStart) && (this.boundaryStart < this.filled))
		{
			int i = this.boundaryStart - this.position;
			System.arraycopy(this.buffer, this.position, target, offset, i);
			this.position = this.boundaryStart;
			return i;
		}
		// The request plus one boundary length does not fit in the buffered data, so the buffer
		// grows to length + boundary.length and the call is retried.
		if (this.position + length + this.boundary.length > this.filled) {
			growBuffer(length + this.boundary.length);
			findNextBoundary();
			return read(target, offset, length);
		}
		// The requested range reaches past the point where a boundary could straddle the buffer
		// end, so the buffer is refilled, searched and the call retried.
		if (this.position + length > this.safeLimit) {
			fill();
			findNextBoundary();
			return read(target, offset, length);
		}
		System.arraycopy(this.buffer, this.position, target, offset, length);

		this.position += length;
		return length;
	}

	/**
	 * Collects bytes until read returns a negative value, either -1 at end of stream or -2 at a
	 * boundary, then decodes them with the given encoding. An IOException is wrapped in
	 * EncodingException.
	 */
	public String readString(TextEncoding encoding) throws EncodingException
	{
		byte[] chunk = new byte[20000];
		ArrayUtils collected = new ArrayUtils();
		try
		{
			int i;
			// InputStream.read(byte[]) delegates to read(chunk, 0, chunk.length), so the boundary
			// handling above applies.
			while ((i = read(chunk)) >= 0) {
				collected.append(chunk, 0, i);
			}
			return encoding.decode(collected.toByteArray());
		} catch (IOException e) {
			throw new EncodingException(e);
		}
	}

	/**
	 * Same loop as readString, returning the raw bytes up to the next boundary or end of stream.
	 */
	public byte[] readAll() throws EncodingException
	{
		byte[] chunk = new byte[20000];
		ArrayUtils collected = new ArrayUtils();
		try
		{
			int i;
			while ((i = read(chunk)) >= 0) {
				collected.append(chunk, 0, i);
			}
			return collected.toByteArray();
		} catch (IOException e) {
			throw new EncodingException(e);
		}
	}

	long getOffset()
	{
		// Bytes taken from the source minus those still unread in the buffer, giving the absolute
		// position of the reader. For example, totalRead 50000, filled 20000 and position 5000
		// give 35000.
		return this.totalRead - (this.filled - this.position);
	}

	long getTotalRead() {
		return this.totalRead;
	}

	/**
	 * Discards bytes until a negative result, returning true when it stopped at a boundary (-2)
	 * and false at end of stream (-1).
	 */
	boolean readToBoundary() throws EncodingException
	{
		byte[] chunk = new byte[20000];
		int i;
		try
		{
			while ((i = read(chunk)) >= 0);
		}
		catch (IOException e)
		{
			throw new EncodingException(305, "Could not read file.");
		}

		return i == -2;
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}
}
