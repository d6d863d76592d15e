/*
 * Callback interface for passing an exception to a listener.
 */
package PelveDex;

public abstract interface ErrorListener
{
	public abstract void onError(Exception exception);
}
