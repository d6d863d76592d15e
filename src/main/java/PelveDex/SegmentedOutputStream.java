package PelveDex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream which splits the written data into consecutive segments, opening a storage stream and computing a checksum for each segment.
 * 
 */
class SegmentedOutputStream extends OutputStream implements CountingOutput {

	/**
	 * Storage receiving the segment data.
	 */
	private SegmentStorage storage=null;
	/**
	 * Layout giving the order of the segments.
	 */
	private SegmentLayout layout=null;
	/**
	 * Table with the length and offset of each segment.
	 */
	private SegmentTable sizes=null;
	/**
	 * Checksum of the currently processed segment.
	 */
	private SegmentChecksum digest=new SegmentChecksum();
	/**
	 * Byte count set and read from outside the stream.
	 */
	private long bytesWritten=0;
	/**
	 * Index of the currently processed segment.
	 */
	private int segmentIndex=0;
	/**
	 * Number of bytes sent to the stream from the beginning of the current segment.
	 */
	private long segmentWritten=0;
	/**
	 * Total number of bytes sent to the stream.
	 */
	private long totalCount=0;
	/**
	 * Flag for opened segment.
	 */
	private boolean segmentOpen=false;
	/**
	 * Length of the current segment.
	 */
	private long segmentLength=0;
	/**
	 * Stream of the current segment, if any.
	 */
	private OutputStream segmentStream=null;

	/**
	 * Constructor of the stream.
	 * @param FormatLayout The segment layout.
	 * @param SegmentSizes The segment table.
	 * @param Storage The segment storage.
	 */
	public SegmentedOutputStream(SegmentLayout FormatLayout,SegmentTable SegmentSizes,SegmentStorage Storage){
		storage=Storage;
		layout=FormatLayout;
		sizes=SegmentSizes;
	}

	/** Writes a single byte to the current segment of the stream. Method switches to the next segment when current segment is ended and moves to the following one.
	 * @param pByte The value.
	 */
	@Override
	public void write(int pByte) throws IOException{
	//while necessary, open segments and advance to the next.
		if(!segmentOpen){
			// Empty segments are closed first so the byte lands in the next segment that has data.
			skipEmptySegments();
			openSegment();
		}
		
		// Without a segment stream the byte is still added to the checksum and the counts.
		if(segmentStream!=null)
			segmentStream.write(pByte);
		if(segmentOpen)
			storage.write(layout.order.get(segmentIndex), new byte[]{(byte)pByte}, 0, 1);
		
		digest.update(pByte);
		segmentWritten++;
		totalCount++;
		// A full segment is closed at once so the next write starts a new one.
		if(segmentWritten==segmentLength){
			closeSegment();
			skipEmptySegments();
		}
	}

	/** Writes a byte array to the current segment of the stream. Method writes array partial by blocks fitting inside segments, ends active segment and starts next.*/
	@Override
	public void write(byte[] pBuffer, int pOffset, int pLength){
		int srcIdx=pOffset;
		int len=pLength;
		while(len!=0){
			// stop once all segments are written.
			if(segmentIndex>=layout.order.size()){
				break;
			}

			if(segmentOpen){
				//fill the segment with data then end it. repeat until nothing to write.
				long rest=segmentLength-segmentWritten;
				// Each chunk is limited by both the remaining input and the segment space. With 10
				// bytes of space and 25 bytes of input, 10 are written, the segment closes, and 15
				// carry on.
				long writeBytes=(len<rest?len:rest);
				
				if(segmentStream!=null){
					try {
						segmentStream.write(pBuffer, srcIdx,(int) writeBytes);
					} catch (IOException e) {
						throw new EncodingException(e);
					}
				}
				digest.update(pBuffer, srcIdx, (int)writeBytes);
				
				int segmentID=layout.order.get(segmentIndex);
				storage.write(segmentID, pBuffer, srcIdx, (int)writeBytes);
				
				srcIdx+=writeBytes;
				segmentWritten+=writeBytes;
				totalCount+=writeBytes;
				rest-=writeBytes;
				len-=writeBytes;
				
				if(rest==0){
					closeSegment();
					skipEmptySegments();
				}
			}else{
				// Opening consumes no bytes. The next pass of the loop writes into the new
				// segment.
				skipEmptySegments();
				openSegment();
			}
		}
	}
	/**
	 * Opens the segment at the current index, if any is left.
	 */
	private void openSegment(){
		segmentWritten=0;
		digest.reset();
		// If we've ended, do nothing.
		if(segmentIndex>=layout.order.size()) return;
		
		int segmentID = layout.order.get(segmentIndex);
		SegmentInfo seg = sizes.get(segmentID);
		
		segmentLength = seg.length;
		// The stream may be null. Writes then skip it, but the checksum and storage still receive
		// the data.
		segmentStream = storage.openStream(segmentID, seg.offset);
		
		segmentOpen = true;
	}
	/**
	 * Closes the current segment, stores its checksum and moves to the next index.
	 */
	private void closeSegment(){
		// The checksum is stored by segment ID, not by index.
		int segmentID=layout.order.get(segmentIndex);
		storage.setChecksum(segmentID, digest.getValue());
		segmentStream=null;
		segmentIndex++;
		segmentWritten=0;
		segmentLength=0;
		segmentOpen=false;
	}
	/**
	 * Opens and closes every zero length segment at the current index, advancing to the next non-empty one.
	 */
	private void skipEmptySegments()  {
		while(segmentIndex<layout.order.size()){
			int segmentID=layout.order.get(segmentIndex);
			SegmentInfo seg=sizes.get(segmentID);
			// Zero-length segments are still opened and closed, so each one gets a checksum of no
			// data.
			if(seg.length!=0) break;
			openSegment();
			closeSegment();
		}
	}

	/**
	 * Closes the stream.
	 */
	@Override
	public void close() throws EncodingException{
		// Close moves back to the first segment but leaves totalCount unchanged.
		try {
			super.close();
		} catch (IOException e) {
			throw new EncodingException(e);
		}
		segmentStream=null;
		segmentIndex=0;
		segmentWritten=0;
		segmentLength=0;
		segmentOpen=false;
	}

	@Override
	public void flush(){}

	@Override
	public long getBytesWritten() {
		// Returns the value set from outside, which is independent of totalCount.
		return bytesWritten;
	}

	@Override
	public void setBytesWritten(long count) {
		bytesWritten=count;
	}

	@Override
	public OutputStream getStream() {
		return this;
	}

	/**
	 * Returns the total number of written bytes.
	 */
	@Override
	public long getCount(){
		return totalCount;
	}

}
