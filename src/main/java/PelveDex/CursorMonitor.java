package PelveDex;

/**
 * Told of the progress of a cursor: the cursor's handle, the event code and a count.
 */
public interface CursorMonitor
{
	void report(int handle, int event, int count);
}
