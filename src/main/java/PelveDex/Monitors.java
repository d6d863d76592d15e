package PelveDex;

/**
 * Wakes the threads waiting on a monitor.
 */
public final class Monitors
{
	private Monitors()
	{
	}

	public static void signal(Object monitor)
	{
		if (monitor != null) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
		}
	}
}
