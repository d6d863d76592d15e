/*
 * Tests the byte-level helpers: little- and big-endian reads checked against ByteBuffer, splitting
 * a stream at a boundary marker, and writing segments in layout order with CRC-32 checksums. It
 * also covers payload serialization, deferred file calls that wake a waiting thread, cloning a
 * feed config and a growing name stack. Each test builds its own inputs; split and BOUNDARY are
 * shared only by the boundary tests.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.zip.CRC32;
import org.junit.Test;

public class ByteStreamsTest
{
	/**
	 * ISO-8859-1 maps each char to one byte, so the marker and the chunk strings become exactly
	 * the bytes written.
	 */
	private static final byte[] BOUNDARY = "--B".getBytes(StandardCharsets.ISO_8859_1);

	@Test
	public void readsLittleEndianValuesAsByteBufferDoes() throws Exception
	{
		byte[] b = new byte[64];
		// The fixed seed gives the same bytes on every run. The text at offset 17 sits just after
		// the 4+8+2+3 = 17 bytes that the numeric reads consume.
		new Random(5).nextBytes(b);
		System.arraycopy("xyz".getBytes(StandardCharsets.UTF_8), 0, b, 17, 3);
		// Two views of the same array: le gives the expected values for the little-endian readers,
		// be for the big-endian ones.
		ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer be = ByteBuffer.wrap(b);

		InputBuffer in = new InputBuffer(b);
		assertEquals(le.getInt(0), in.readInt());
		assertEquals(le.getLong(4), in.readLong());
		assertEquals(Short.toUnsignedInt(le.getShort(12)), in.readUnsignedShort());
		assertEquals(le.getInt(14) & 0xFFFFFF, in.readUnsigned24());
		assertEquals("xyz", in.readString(3, StandardCharsets.UTF_8));

		// Six bytes hold one int with two to spare, so the second readInt must fail with an
		// EOFException inside UncheckedIOException.
		InputBuffer shortData = new InputBuffer(Arrays.copyOf(b, 6));
		assertEquals(le.getInt(0), shortData.readInt());
		try {
			shortData.readInt();
			fail("stale bytes read as an int");
		} catch (UncheckedIOException e) {
			assertTrue(e.getCause() instanceof EOFException);
		}
		try {
			// Asks for 300 of 200 bytes; the short read must throw rather than pad with zeros.
			new InputBuffer(new byte[200]).readBytes(300);
			fail("unread bytes returned as zeros");
		} catch (UncheckedIOException e) {
			assertTrue(e.getCause() instanceof EOFException);
		}

		// The loop stops at length minus 8 so the 8-byte reads stay inside the array; with 64
		// bytes the last pos is 56.
		for (int pos = 0; pos <= b.length - 8; pos++) {
			assertEquals(le.getInt(pos), ByteReader.intAt(b, pos));
			assertEquals(le.getLong(pos), ByteReader.longAt(b, pos));
			assertEquals(Short.toUnsignedInt(le.getShort(pos)), ByteReader.unsignedShortAt(b, pos));
			assertEquals(le.getInt(pos) & 0xFFFFFF, ByteReader.unsigned24At(b, pos));
			assertEquals(le.getFloat(pos), ByteReader.floatAt(b, pos), 0);
			assertEquals(le.getDouble(pos), ByteReader.doubleAt(b, pos), 0);
			assertEquals(be.getInt(pos), ByteReader.bigEndianIntAt(b, pos));
			assertEquals(Short.toUnsignedInt(be.getShort(pos)), ByteReader.bigEndianShortAt(b, pos));
			// The big-endian 24-bit value is the top three bytes of the big-endian int, hence the
			// unsigned shift by 8.
			assertEquals(be.getInt(pos) >>> 8, ByteReader.bigEndian24At(b, pos));
		}
	}

	/**
	 * The chunks are chained with SequenceInputStream, which ends a read at the end of each chunk,
	 * so a test can put a marker exactly at the edge of a fill.
	 */
	private static BoundaryInputStream split(String... chunks)
	{
		InputStream in = new ByteArrayInputStream(new byte[0]);
		for (String chunk : chunks) {
			in = new SequenceInputStream(in, new ByteArrayInputStream(chunk.getBytes(StandardCharsets.ISO_8859_1)));
		}
		return new BoundaryInputStream(in, BOUNDARY);
	}

	/**
	 * Reads single bytes; in the expected arrays, -2 marks a passed boundary and -1 the end of the
	 * stream.
	 */
	private static int[] readBytes(BoundaryInputStream in, int count) throws Exception
	{
		int[] got = new int[count];
		for (int i = 0; i < count; i++) {
			got[i] = in.read();
		}
		return got;
	}

	@Test
	public void splitsAStreamAtEachBoundary() throws Exception
	{
		// Two markers give three parts, and each readString returns one part without its marker.
		BoundaryInputStream in = split("aaa--Bbbb--Bccc");
		assertEquals("aaa", in.readString(TextEncoding.UTF8));
		assertEquals("bbb", in.readString(TextEncoding.UTF8));
		assertEquals("ccc", in.readString(TextEncoding.UTF8));

		in = split("aaa--Bbbb--Bccc");
		// readToBoundary is true while a marker was found and false for the last part, which ends
		// at the end of the stream.
		assertTrue(in.readToBoundary());
		assertTrue(in.readToBoundary());
		assertFalse(in.readToBoundary());

		byte[] part = new byte[25000];
		Arrays.fill(part, (byte) 'p');
		in = split(new String(part, StandardCharsets.ISO_8859_1) + "--Bend");
		assertArrayEquals(part, in.readAll());
		assertEquals("end", in.readString(TextEncoding.UTF8));
	}

	@Test
	public void readsBytesFeAndFfAsData() throws Exception
	{
		// 0xFE and 0xFF must come back as data, not as the -2 or -1 markers.
		assertArrayEquals(new int[] {0x61, 0xFE, 0xFF, 0x62, -1}, readBytes(split("a\u00FE\u00FFb"), 5));
	}

	@Test
	public void keepsItsPlaceAfterABoundaryAtTheEndOfAFill() throws Exception
	{
		// The marker ends the first chunk exactly, and reading must carry on into the next chunk.
		assertArrayEquals(new int[] {'a', 'b', -2, 'c', 'd', -1}, readBytes(split("ab--B", "cd"), 6));
		assertArrayEquals(new int[] {'x', -2, 'z', -1}, readBytes(split("x--Bz"), 4));
	}

	@Test
	public void acceptsATerminatedBoundaryThatEndsWhereAReadEnds() throws Exception
	{
		BoundaryInputStream in = split("ab--B", "\r\ncd");
		// With terminator checking on, the CRLF that arrives in the next chunk is still returned
		// as data after -2.
		in.setCheckTerminator(true);
		assertArrayEquals(new int[] {'a', 'b', -2, '\r', '\n', 'c', 'd', -1}, readBytes(in, 8));
	}

	@Test
	public void writesSegmentsInLayoutOrderWithChecksums() throws Exception
	{
		SegmentLayout layout = new SegmentLayout();
		// Segments are filled in the order 2, 0, 3, 1, and the table gives each id its offset and
		// length in the image.
		layout.order.addAll(Arrays.asList(2, 0, 3, 1));
		SegmentTable table = new SegmentTable();
		table.put(0, new SegmentInfo(0, 4));
		table.put(1, new SegmentInfo(4, 3));
		table.put(2, new SegmentInfo(7, 5));
		table.put(3, new SegmentInfo(12, 0));
		SegmentStorage storage = new SegmentStorage();
		SegmentedOutputStream out = new SegmentedOutputStream(layout, table, storage);
		// Fourteen bytes go in but the segments hold only 5+4+0+3 = 12. HELLO goes to segment 2 at
		// offset 7, abcd to 0, XYZ to 1, and "!!" is dropped.
		out.write("HELLOabcdXYZ!!".getBytes(StandardCharsets.US_ASCII), 0, 14);
		out.close();

		assertEquals("abcdXYZHELLO", new String(storage.image, StandardCharsets.US_ASCII));
		assertEquals(12, out.getCount());
		String[] parts = {"abcd", "XYZ", "HELLO", ""};
		for (int id = 0; id < 4; id++) {
			CRC32 crc = new CRC32();
			crc.update(parts[id].getBytes(StandardCharsets.US_ASCII));
			assertEquals(Long.valueOf(crc.getValue()), storage.checksums.get(id));
		}

		// Writing one byte at a time overwrites the same places, so the single-byte path follows
		// the same layout.
		for (byte c : "helloABCDxyz".getBytes(StandardCharsets.US_ASCII)) {
			out.write(c);
		}
		assertEquals("ABCDxyzhello", new String(storage.image, StandardCharsets.US_ASCII));
	}

	@Test
	public void serializesAndParsesATypedPayload()
	{
		byte[] bytes = new TypedPayload(7, "abc".getBytes(StandardCharsets.US_ASCII)).serialize();
		assertEquals("0700000003000000616263", HexFormat.of().formatHex(bytes));
		// Parsing the serialized bytes must give back the same type and payload.
		TypedPayload parsed = new TypedPayload(new InputBuffer(bytes));
		assertEquals(7, parsed.type);
		assertEquals("abc", new String(parsed.payload, StandardCharsets.US_ASCII));
	}

	@Test
	public void runsDeferredFileOperationsAndWakesTheWaiter() throws Exception
	{
		File file = File.createTempFile("deferred", ".bin");
		file.deleteOnExit();
		FileDriver driver = new FileDriver();
		Object lock = new Object();
		DeferredCall call = new DeferredCall(driver, lock);
		// prepareOpen only stages the call; isDone stays false until execute runs it.
		call.prepareOpen(file.getPath(), "rw", true, 0, null);
		assertFalse(call.isDone());
		Thread waiter = new Thread(() -> {
			synchronized (lock) {
				while (!call.isDone()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		waiter.start();
		// Waits until the waiter is parked in lock.wait(), so execute must notify it rather than
		// the waiter finding isDone already true.
		while (waiter.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		call.execute();
		// With the 5-second limit, a missing notify shows up as a live thread and a failed
		// assertion instead of a hung test.
		waiter.join(5000);
		assertFalse(waiter.isAlive());

		call.prepareWrite(1, 0, "hello".getBytes(StandardCharsets.US_ASCII));
		call.execute();
		call.prepareRead(1);
		call.execute();
		call.prepareClose(1);
		call.execute();
		// Both the driver's last read and the file on disk must hold the bytes written through the
		// staged calls.
		assertEquals("hello", new String(driver.lastRead, StandardCharsets.US_ASCII));
		assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void aClonedFeedConfigHasItsOwnFeed() throws Exception
	{
		FeedConfig config = new FeedConfig();
		// A clone must not share its feed object with the original.
		assertNotSame(config.getFeed(), ((FeedConfig) config.clone()).getFeed());
	}

	@Test
	public void stackOfNamesGrowsPastSixteen()
	{
		StringStack stack = new StringStack();
		// Seventeen pushes go past sixteen, so the stack must grow; popping must then bring back
		// n16 with a depth of 16.
		for (int i = 1; i <= 17; i++) {
			stack.push("n" + i);
		}
		assertEquals("n17", stack.peek());
		assertEquals(17, stack.getDepth());
		stack.pop();
		assertEquals("n16", stack.peek());
		assertEquals(16, stack.getDepth());
	}
}
