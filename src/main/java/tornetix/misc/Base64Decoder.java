/*
 * Decodes standard Base64 text to bytes; invalid input throws IllegalArgumentException.
 */
package tornetix.misc;

import java.util.Base64;

public class Base64Decoder
{
	private Base64Decoder()
		{ return; }

	public static byte[] decode(String encoded)
		{ return Base64.getDecoder().decode(encoded); }
}
