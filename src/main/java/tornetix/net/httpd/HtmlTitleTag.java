/*
 * Title element, made by passing the tag name title to the superclass.
 */
package tornetix.net.httpd;

public class HtmlTitleTag extends AbstractHtmlTag {
    public HtmlTitleTag() { super( "title" ); }
}
