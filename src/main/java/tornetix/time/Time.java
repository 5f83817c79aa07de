/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package tornetix.time;

public class Time
{
	private Time()
		{ return; }

	public static long now()
		{ return System.currentTimeMillis(); }
}
