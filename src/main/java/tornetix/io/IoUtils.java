package tornetix.io;

import java.io.IOException;
import java.io.InputStream;

public class IoUtils
{
	private IoUtils()
		{ return; }

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] getStreamData(InputStream in)
		throws IOException
	{
		try {
		return in.readAllBytes();
			}
		finally {
		in.close();
			}
	}
}
