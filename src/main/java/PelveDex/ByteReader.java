package PelveDex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * This utility class supports reading typed values from an
 * input stream.
 */
public abstract class ByteReader
{
	private final int bufferSize = 128;
	private byte[] buffer = new byte[bufferSize];

	
	/**
	 * This method is the constructor for this class.
	 */
	protected ByteReader()
    {
    }
	
	
	/**
	 * This method reads an unsigned byte.
	 * @return The next byte in the stream.
	 */
	public abstract int read() throws IOException;
	
	
	/**
	 * This method determines if data is available to read.
	 * @return True if data is available to read; otherwise false.
	 */
	public abstract boolean hasMore() throws IOException;
	
	
	/**
	 * This method reads a chunk of bytes from the stream and returns the number of bytes read.
	 * @param b A collection to receive the block.
	 * @param maxSize The max number of bytes to read.
	 * @return The number of bytes read.
	 */
	public int read(byte[] b, int maxSize) throws IOException { return this.readInto(b, 0, maxSize); }
	
	
	/**
	 * This method reads a chunk of bytes from the stream and returns the number of bytes read.
	 * @param b A collection to receive the block.
	 * @param index The starting index of where to place the read data.
	 * @param maxSize The max number of bytes to read.
	 * @return The number of bytes read.
	 */
	public abstract int readInto(byte[] b, int index, int maxSize) throws IOException;

	
	/**
	 * This method reads an unsigned byte.
	 * @return The next byte in the stream.
	 */
	public int readUnsignedByte() throws IOException
	{
		byte[] b = readBuffer(1);
		return unsignedByteAt(b, 0);
	}
	
	
	/**
	 * This method reads an unsigned short.
	 * @return The next short in the stream.
	 */
	public int readUnsignedShort() throws IOException 
	{
		byte[] b = readBuffer(2);
		return unsignedShortAt(b, 0);
	}
	
	
	/**	
	 * This method reads an unsigned 24 bit value.
	 * @return The next unsigned 24bit value in the stream.
	 */
	public int readUnsigned24() throws IOException
	{
		byte[] b = readBuffer(3);
		return unsigned24At(b,0);
	}

	
	/**
	 * This method reads an int.
	 * @return The next int in the stream.
	 */
	public int readInt() throws IOException
    {
		byte[] b = readBuffer(4);
		return intAt(b, 0);
    }

	
	/**
	 * This method reads a long from the stream.
	 * @return The next long in the stream.
	 */
	public long readLong() throws IOException 
    {
		byte[] b = readBuffer(8);
		return longAt(b, 0);
    }
	
	
	/**
	 * This method reads a sequence of bytes from the stream.
	 * @param size The number of bytes to read.
	 * @return The byte array containing the sequence of bytes which were read.
     */
	public byte[] readBytes(int size) throws IOException
	{
		byte[] dst = new byte[size];
		this.readFully(dst, size);
		return dst;
	}
	
	
	/**
	 * This method fills the first size bytes of b, reading until they are all read.
	 * @param b A collection to receive the block.
	 * @param size The number of bytes to read.
	 * @throws EOFException If the stream ends first.
	 */
	private void readFully(byte[] b, int size) throws IOException
	{
		for (int n = 0, count; n < size; n += count)
		{
			count = this.readInto(b, n, size - n);
			if (count <= 0)
				throw new EOFException();
		}
	}
	
	
	/**
	 * This method reads a string from the input stream.
	 * @param length The number of bytes to read.
	 * @param encoding The character encoding used to decode the bytes.
	 * @return The string which was read.
	 */
	public String readString(int length, Charset encoding) throws IOException
	{
		byte[] b = readBuffer(length);
		return decodeString(b, 0, length, encoding);
	}
	
	
	/**
	 * This method decodes four bytes as an IEEE float.
	 * @param buffer The bytes to be converted.
     * @return A float value.
	 */
	public static float readFloat(byte[] buffer) throws IOException
	{
		return floatAt(buffer, 0);
	}
	
	
	/**
	 * This method decodes four bytes as an IEEE float.
	 * @param buffer The bytes to be converted.
     * @return A float value.
	 */
	public static float floatAt(byte[] buffer, int pos) throws IOException
	{
		return Float.intBitsToFloat(intAt(buffer, pos));
	}
	
	
	/**
	 * This method decodes eight bytes as an IEEE double.
	 * @param buffer The bytes to be converted.
     * @return A double value.
	 */
	public static double readDouble(byte[] buffer) throws IOException
	{
		return doubleAt(buffer, 0);
	}
	
	
	/**
	 * This method decodes eight bytes as an IEEE double.
	 * @param buffer The bytes to be converted.
     * @return A double value.
	 */
	public static double doubleAt(byte[] buffer, int pos) throws IOException
	{
		return Double.longBitsToDouble(longAt(buffer, pos));
	}
	
	
	/**
	 * This method decodes one int as an unsigned byte.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
	 * @return An unsigned byte value.
	 */
	public static int unsignedByteAt(byte[] b, int pos) throws IOException
	{
		return (b[0+pos] & 0xFF);
	}

	
	/**
	 * This method decodes two little-endian bytes as an unsigned short.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
	 * @return An unsigned short.
	 */
	public static int unsignedShortAt(byte[] b, int pos) throws IOException
	{
	    return ((b[0+pos] & 0xFF) | (b[1+pos] << 8) & 0xFF00);
	}
	
	
	/**
	 * This method decodes three little-endian bytes as an unsigned 24bit value.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return An unsigned 24bit value.
	 */
	public static int unsigned24At(byte[] b, int pos) throws IOException
	{
		return ((b[0+pos] & 0xFF) |
				 (b[1+pos] << 8) & 0xFF00 |
				 (b[2+pos] << 16) & 0xFF0000);
	}
	
	
	/**
	 * This method decodes four little-endian bytes as a signed integer.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return A signed integer.
	 */
	public static int intAt(byte[] b, int pos) throws IOException
	{
	    return ((b[0+pos] & 0xFF) |
	    	     (b[1+pos] << 8) & 0xFF00 |
	             (b[2+pos] << 16) & 0xFF0000 |
	    	     (b[3+pos] << 24) & 0xFF000000);
	}

	
	/**
	 * This method decodes eight little-endian bytes as a signed long.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return A signed long.
	 */
	public static long longAt(byte[] b, int pos) throws IOException
	{
	    return ((long)b[7+pos] << 56) & 0xFF00000000000000L |
	    		 ((long)b[6+pos] << 48) & 0x00FF000000000000L |
		  		 ((long)b[5+pos] << 40) & 0x0000FF0000000000L |
		  		 ((long)b[4+pos] << 32) & 0x000000FF00000000L |
	    		 0xFFFFFFFFL & (((b[3+pos] << 24) & 0xFF000000) |
	                    ((b[2+pos] << 16) &   0x00FF0000)  |
	                    ((b[1+pos] << 8) &    0x0000FF00) |
	    		        ((b[0+pos]) & 0x000000FF));
	}
	
	
	/**
	 * This method decodes two big-endian bytes as an unsigned short.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return An unsigned short.
	 */
	public static int bigEndianShortAt(byte[] b, int pos) throws IOException
	{
	    return ((b[0+pos] << 8) & 0xFF00 | (b[1+pos] & 0xFF));
	}
	
	
	/**
	 * This method decodes three big-endian bytes as an unsigned 24bit value.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return An unsigned 24bit value.
	 */
	public static int bigEndian24At(byte[] b, int pos) throws IOException
	{
		return ((b[0+pos] << 16) & 0xFF0000 |
				 (b[1+pos] << 8) & 0xFF00 |
				 (b[2+pos] & 0xFF));
	}
	
	
	/**
	 * This method decodes four big-endian bytes as a signed integer.
	 * @param b The bytes to be converted.
	 * @param pos The index of the first bytes to be converted.
     * @return A signed integer.
	 */
	public static int bigEndianIntAt(byte[] b, int pos) throws IOException
	{
	    return ((b[0+pos] << 24) & 0xFF000000 |
	    	     (b[1+pos] << 16) & 0xFF0000 |
	             (b[2+pos] << 8) & 0xFF00 |
	    	     (b[3+pos] & 0xFF));
	}

	
	/**
	 * This method decodes a byte array into a string using an encoding.
	 * @param bytes The byte array to decode a string from.
	 * @param offset The offset within the byte array to start.
	 * @param length The number of bytes to read.
	 * @param encoding The codepage of the encoded string.
	 * @return The decoded string, or null if no bytes were given.
	 */
	public static String decodeString(byte[] bytes, int offset, int length, Charset encoding) throws IOException
    {
		String value;
	    
		//Convert the bytes to string using the specified encoding.
        try
        {
			if (bytes != null)
			{
				value = new String(bytes, offset, length, encoding);
			}
			else
			{
				value = null;
			}
        }
        catch (Exception e)
        {
			throw new IOException(null, e);
        }
		
       	return value;
    }
	
	
	/**
	 * This method reads a chunk of bytes from the stream.
	 * @param size The size of the desired block.
	 * @return The shared internal buffer if the block fits into it; otherwise a new array of the requested size.
	 */
	protected byte[] readBuffer(int size) throws IOException
	{
		byte[] b;
		
		if (size <= bufferSize)
		{
			this.readFully(buffer, size);
			b = buffer;
		}
		else
		{
			b = this.readBytes(size);	
		}
		return b;
	}
}
