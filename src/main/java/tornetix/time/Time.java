package tornetix.time;

public class Time
{
	private Time()
		{ return; }

	/**
	 * The current time in milliseconds.
	 */
	public static long now()
		{ return System.currentTimeMillis(); }
}
