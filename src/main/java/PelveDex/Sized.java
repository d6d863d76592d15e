/*
 * Lets callers ask an object for its size through one int-returning method.
 */
package PelveDex;

interface Sized
{
	int size();
}
