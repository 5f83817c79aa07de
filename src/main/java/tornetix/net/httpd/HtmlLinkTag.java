/*
 * Renders a link element as one self-closing tag without children.
 */
package tornetix.net.httpd;

public class HtmlLinkTag extends SingleHtmlTag {
    public HtmlLinkTag() { super( "link" ); }
}
