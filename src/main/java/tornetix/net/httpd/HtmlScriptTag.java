/*
 * Renders a script element; javaScript presets type="text/javascript", which Html.Head uses for
 * script sources.
 */
package tornetix.net.httpd;

public class HtmlScriptTag extends AbstractHtmlTag {
    public HtmlScriptTag() { super( "script" ); }

    public static HtmlScriptTag javaScript() {
        HtmlScriptTag tag = new HtmlScriptTag();
        tag.setAttr( "type", "text/javascript" );
        return tag;
    }
}
