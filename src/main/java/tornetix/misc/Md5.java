package tornetix.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5
{
	private Md5()
		{ return; }

	public static byte[] hash(byte[] data)
	{
		try {
		return MessageDigest.getInstance("MD5").digest(data);
			}
		catch (NoSuchAlgorithmException e) {
		// Not expected to happen: every Java platform must support MD5.
		throw new RuntimeException(e);
			}
	}
}
