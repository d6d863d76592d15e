package PelveDex;

import java.time.Duration;

/**
 * A time of day or a length of time.
 */
public final class TimeSpan
{
	private final Duration duration;

	public TimeSpan(Duration duration)
	{
		this.duration = duration;
	}

	public Duration getDuration()
	{
		return this.duration;
	}

	/**
	 * The fraction of the second in nanoseconds.
	 */
	public int getFraction()
	{
		return this.duration.getNano();
	}
}
