/*
 * Renders a tag with no body as one self-closing line: "br" with no attributes gives "<br />".
 */
package tornetix.net.httpd;

import java.util.Arrays;
import java.util.List;

public class SingleHtmlTag extends HtmlTag
{
	private final String tagName_;

	public SingleHtmlTag(String tagName)
		{ tagName_ = tagName; }

	@Override
	public List<String> getTagLines()
	{
		return Arrays.asList(
			"<" + tagName_ + tagAttrStr() + " />"
			);
	}
}
