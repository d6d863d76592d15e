package PelveDex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base of writers that keep their output in a file: the file's path, the lock that lets one
 * writer at a time use the file, and a logger.
 */
public class FileBackedWriter
{
	private static final Map<String, FileLock> LOCKS = new HashMap<>();

	protected final String filePath;
	protected final RequestContext requestContext;
	protected LogWriter logger = new LogWriter();

	public FileBackedWriter(String filePath, RequestContext requestContext)
	{
		this.filePath = filePath;
		this.requestContext = requestContext;
	}

	/**
	 * The lock of this writer's file, one for each absolute path.
	 */
	protected FileLock getFileLock()
	{
		synchronized (LOCKS) {
			return LOCKS.computeIfAbsent(new File(this.filePath).getAbsolutePath(), path -> new FileLock(path));
		}
	}

	/**
	 * Lets one holder at a time use a file.
	 */
	public static class FileLock
	{
		private final String path;
		private final Semaphore semaphore = new Semaphore(1);

		FileLock(String path)
		{
			this.path = path;
		}

		public void acquire() throws ApiException
		{
			try {
				this.semaphore.acquire();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ApiException("", "Interrupted while waiting for the lock of " + this.path, e);
			}
		}

		public void release() throws ApiException
		{
			if (this.semaphore.availablePermits() > 0) {
				throw new ApiException("", "The lock of " + this.path + " is not held");
			}
			this.semaphore.release();
		}
	}

	/**
	 * Logs a message, its {n} filled with the arguments, under the category's name: level 1 is
	 * SEVERE, 2 WARNING, 3 and above INFO.
	 */
	public static class LogWriter
	{
		public void log(int level, Object category, String format, Object... args)
		{
			Level logLevel = (level <= 1) ? Level.SEVERE : (level == 2) ? Level.WARNING : Level.INFO;
			Logger.getLogger(String.valueOf(category)).log(logLevel, StringUtil.format(format, args));
		}
	}
}
