package tornetix.misc;

import java.util.HexFormat;

public class BinaryStringUtils
{
	private BinaryStringUtils()
		{ return; }

	/**
	 * Two lowercase hex digits a byte.
	 */
	public static String getHexExpression(byte[] data)
		{ return HexFormat.of().formatHex(data); }
}
