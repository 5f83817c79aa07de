/*
 * Renders a label element; addStr keeps the label type for chaining, and labelFor copies an
 * entry's id into for.
 */
package tornetix.net.httpd;

public class HtmlLabel extends AbstractHtmlTag {
    public HtmlLabel() { super( "label" ); }

    @Override
    public HtmlLabel addStr( String str ) {
        super.addStr( str );
        return this;
    }

    public HtmlLabel labelFor( HtmlForm.FormEntry entry ) {
        setAttr( "for", entry.id() );
        return this;
    }
}
