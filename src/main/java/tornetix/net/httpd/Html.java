package tornetix.net.httpd;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Text body sent as text/html. print and println write the body; the head is built apart and both
 * are wrapped in the html element when the contents are written.
 */
public class Html extends TextContents
{
	public static final String MIME_TYPE = "text/html";

	public static class Head extends AbstractHtmlTag
	{
		public Head()
			{ super("head"); }

		public Head javaScript(String src)
		{
			addElem(HtmlScriptTag.javaScript().setAttr("src", src));
			return this;
		}
	}

	private final Head head_ = new Head();

	public Html(Charset encoding)
		{ super(encoding, MIME_TYPE); }

	public static String escapeAndQuoteKeyValue(String name, String value)
		{ return name + "=\"" + Xml.escape(value) + "\""; }

	public Head head()
		{ return head_; }

	public void setTitle(String title)
		{ head_.addElem(new HtmlTitleTag().addStr(Xml.escape(title))); }

	@Override
	protected void writeContents(PrintStream writer)
		throws IOException
	{
		writer.print("<html>" + head_.getTagString() + "<body>");
		super.writeContents(writer);
		writer.print("</body></html>");
	}
}
