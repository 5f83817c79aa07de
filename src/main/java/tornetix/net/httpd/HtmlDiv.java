/*
 * Renders a div element whose children go between its tags.
 */
package tornetix.net.httpd;

public class HtmlDiv extends AbstractHtmlTag {
    public HtmlDiv() { super( "div" ); }
}
