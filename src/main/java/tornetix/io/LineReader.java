package tornetix.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public interface LineReader
{
	/**
	 * Returns the next line without its CR/LF, or null at the end of the input.
	 */
	String readLine()
		throws IOException;

	/**
	 * Reads one byte at a time, so no byte past the end of the line is taken from the stream and
	 * the caller can go on reading it, for example a request body.
	 */
	public static class Stream implements LineReader
	{
		private final InputStream in_;

		public Stream(InputStream in)
			{ in_ = in; }

		@Override
		public String readLine()
			throws IOException
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in_.read()) != '\n') {
				if (b < 0) {
					if (line.size() == 0) return null;
					break;
					}
				line.write(b);
				}
			byte[] bytes = line.toByteArray();
			int length = (bytes.length > 0 && bytes[bytes.length - 1] == '\r') ? bytes.length - 1 : bytes.length;
			return new String(bytes, 0, length, StandardCharsets.UTF_8);
		}
	}
}
