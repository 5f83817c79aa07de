/*
 * Holds one cookie a response sets and renders its header line. For example, c, 3 and max age 60
 * give Set-Cookie: c=3; Max-Age=60, and without a max age the attribute is left off.
 */
package tornetix.net.httpd;

public class Cookie
{
	private final String name_;
	private final String value_;
	private final Integer maxAge_;

	public Cookie(String name, String value)
	{
		name_ = name;
		value_ = value;
		maxAge_ = null;
	}

	/**
	 * A max age of 0 makes the browser drop the cookie.
	 */
	public Cookie(String name, String value, int maxAge)
	{
		name_ = name;
		value_ = value;
		maxAge_ = maxAge;
	}

	public String getName()
		{ return name_; }

	public String getValue()
		{ return value_; }

	public String getHeaderLine()
		{ return "Set-Cookie: " + name_ + "=" + value_ + (maxAge_ == null ? "" : "; Max-Age=" + maxAge_); }
}
