/*
 * Static helpers for URL form encoding and decoding in UTF-8.
 */
package tornetix.net.httpd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HttpUtils
{
	/**
	 * The private constructor keeps this helper class from being instantiated.
	 */
	private HttpUtils()
		{ return; }

	public static String urlEncodeUtf8(String str)
	{
		// Every Java platform must support UTF-8, so the checked exception is wrapped rather than
		// declared; for example, "a b&c" encodes to "a+b%26c".
		try {
		return URLEncoder.encode(str, Charsets.UTF8.name());
			}
		catch (UnsupportedEncodingException e) {
		throw new RuntimeException(e);
			}
	}

	public static String urlDecodeUtf8(String str)
	{
		try {
		return URLDecoder.decode(str, Charsets.UTF8.name());
			}
		catch (UnsupportedEncodingException e) {
		throw new RuntimeException();
			}
	}
}
