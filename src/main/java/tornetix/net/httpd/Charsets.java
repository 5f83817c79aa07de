/*
 * Holds the shared UTF-8 charset constant used by the response classes.
 */
package tornetix.net.httpd;

import java.nio.charset.Charset;

class Charsets
{
	static final Charset UTF8 = Charset.forName("UTF-8");
}
