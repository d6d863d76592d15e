package PelveDex;

/**
 * A cursor around the one a factory opens for a query, with the monitor, silence and handle of its options.
 */
public abstract class CursorWrapper
{
	protected Object inner;
	protected CursorMonitor monitor;
	protected int handle;
	protected boolean silent;

	protected CursorWrapper(CursorFactory cursorFactory, QueryStatement query, CursorOptions options)
	{
		this.inner = cursorFactory.openCursor(query, options);
		if (options != null) {
			this.monitor = options.monitor;
			this.silent = options.silent;
			this.handle = options.handle;
		}
	}
}
