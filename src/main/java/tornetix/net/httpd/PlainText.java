/*
 * A text response body typed text/plain; TextContents appends the charset to the type.
 */
package tornetix.net.httpd;

import java.nio.charset.Charset;

public class PlainText extends TextContents
{
	public static final String MIME_TYPE = "text/plain";

	public PlainText(Charset encoding)
		{ super(encoding, MIME_TYPE); }
}
