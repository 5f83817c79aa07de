/*
 * A text response body typed text/javascript; TextContents appends the charset to the type.
 */
package tornetix.net.httpd;

import java.nio.charset.Charset;

public class JavaScript extends TextContents
{
	public static final String MIME_TYPE = "text/javascript";

	public JavaScript(Charset encoding)
		{ super(encoding, MIME_TYPE); }
}
