package PelveDex;

/**
 * A range of legal key sizes in bits: from min to max in steps of skip.
 */
public final class KeySizeRange
{
	public final int min;
	public final int max;
	public final int skip;

	public KeySizeRange(int min, int max, int skip)
	{
		this.min = min;
		this.max = max;
		this.skip = skip;
	}
}
