package PelveDex;

/**
 * Where a segment lies in the storage and how long it is.
 */
class SegmentInfo
{
	long offset;
	long length;

	SegmentInfo(long offset, long length)
	{
		this.offset = offset;
		this.length = length;
	}
}
