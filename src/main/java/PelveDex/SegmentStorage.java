package PelveDex;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory image that receives each segment's bytes at the segment's offset, and the
 * checksum of each segment.
 */
class SegmentStorage
{
	byte[] image = new byte[0];
	final Map<Integer, Long> checksums = new HashMap<Integer, Long>();
	private final Map<Integer, Long> positions = new HashMap<Integer, Long>();

	/**
	 * Starts the segment at offset. The data arrives through write, so no stream is returned.
	 */
	OutputStream openStream(int segmentId, long offset)
	{
		this.positions.put(segmentId, offset);
		return null;
	}

	void write(int segmentId, byte[] b, int off, int len)
	{
		int pos = this.positions.get(segmentId).intValue();
		if (pos + len > this.image.length) {
			this.image = Arrays.copyOf(this.image, pos + len);
		}
		System.arraycopy(b, off, this.image, pos, len);
		this.positions.put(segmentId, (long) (pos + len));
	}

	void setChecksum(int segmentId, long crc)
	{
		this.checksums.put(segmentId, crc);
	}
}
