package PelveDex;

import java.io.OutputStream;

/**
 * An output stream that counts the bytes sent to it.
 */
public interface CountingOutput
{
	long getBytesWritten();

	void setBytesWritten(long count);

	OutputStream getStream();

	long getCount();
}
