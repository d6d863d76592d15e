package PelveDex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs file operations for DeferredCall. Each opened file gets the next handle, from 1.
 */
class FileDriver
{
	private final List<RandomAccessFile> files = new ArrayList<RandomAccessFile>();
	/** The bytes of the last read. */
	byte[] lastRead = ArrayUtils.EMPTY;

	/**
	 * Opens path in mode ("r", "rw"); with truncate, the file's length is set to length.
	 */
	void open(String path, String mode, boolean truncate, long length, String unused)
	{
		try {
			RandomAccessFile file = new RandomAccessFile(path, mode);
			if (truncate) {
				file.setLength(length);
			}
			this.files.add(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void write(int handle, long position, byte[] data)
	{
		try {
			RandomAccessFile file = this.files.get(handle - 1);
			file.seek(position);
			file.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the whole file into lastRead.
	 */
	void read(int handle)
	{
		try {
			RandomAccessFile file = this.files.get(handle - 1);
			byte[] data = new byte[(int) file.length()];
			file.seek(0);
			file.readFully(data);
			this.lastRead = data;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void close(int handle)
	{
		try {
			this.files.get(handle - 1).close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
