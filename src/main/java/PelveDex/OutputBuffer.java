package PelveDex;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array that also writes little-endian ints, the order InputBuffer reads.
 */
class OutputBuffer extends ByteArrayOutputStream
{
	void writeInt(int v)
	{
		for (int k = 0; k < 32; k += 8) {
			write(v >>> k);
		}
	}
}
