package PelveDex;

/**
 * How a cursor is opened: the monitor told of its progress, whether it stays silent, and its handle.
 */
public class CursorOptions
{
	public CursorMonitor monitor;
	public boolean silent;
	public int handle;
}
