package PelveDex;

/**
 * Callback receiving a status message with a flag for whether more remains.
 */
interface StatusListener
{
	void onStatus(boolean hasMore, String message);
}
