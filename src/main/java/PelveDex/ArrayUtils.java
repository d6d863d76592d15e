package PelveDex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Collects bytes (an instance) and searches byte arrays (the static helpers).
 */
public class ArrayUtils extends ByteArrayOutputStream
{
	public static final byte[] EMPTY = new byte[0];

	public void append(byte[] b, int off, int len)
	{
		write(b, off, len);
	}

	/**
	 * Returns the first index in [from, to) where the whole pattern lies, or -1.
	 */
	public static int indexOf(byte[] buffer, byte[] pattern, int from, int to)
	{
		for (int i = Math.max(from, 0); i <= to - pattern.length; i++) {
			if (Arrays.equals(buffer, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean areEqual(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}
}
