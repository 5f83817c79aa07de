/*
 * Renders a button element whose children go between its tags.
 */
package tornetix.net.httpd;

public class HtmlButton extends AbstractHtmlTag {
    public HtmlButton() { super( "button" ); }
}
