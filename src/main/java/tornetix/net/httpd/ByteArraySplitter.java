/*
 * Splits a byte array on a delimiter sequence. Only the bytes that lie between two successive
 * matches become parts; bytes before the first match and after the last match are dropped.
 */
package tornetix.net.httpd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteArraySplitter
{
	private final List<byte[]> parts;

	public ByteArraySplitter(byte[] delimiter, byte[] data)
	{
		if (delimiter == null || delimiter.length == 0 || data == null)
		throw new IllegalArgumentException();

		this.parts = new ArrayList<byte[]>();
		Integer previous = null;
		// Example: delimiter "--" over "a--b--c" matches at offsets 1 and 4, giving the single
		// part "b" (copied from 1+2 up to 4).
		for (int i = 0; i <= data.length - delimiter.length; i++) {
			if (!matchesAt(i, delimiter, data)) continue;
			if (previous != null) {
				byte[] part = Arrays.copyOfRange(
					data,
					previous + delimiter.length,
					i
					);
				parts.add(part);
				}
			previous = i;
			}
	}

	private static boolean matchesAt(int offset, byte[] pattern, byte[] data)
	{
		if (data.length < (offset + pattern.length)) return false;

		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i] != data[offset + i])
			return false;
			}

		return true;
	}

	List<byte[]> getParts()
		{ return this.parts; }
}
