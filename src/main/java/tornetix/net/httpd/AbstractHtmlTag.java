/*
 * Base for HTML elements that have content. It keeps the tag name and an ordered list of children.
 * It renders an opening tag with its attributes, then one line for each child's toStr, then the
 * closing tag. The mutators are synchronized and return this, so calls can be chained.
 */
package tornetix.net.httpd;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHtmlTag extends HtmlTag {
    private final String tagName_;
    private final List<HtmlTagElem> elems_ = new ArrayList<HtmlTagElem>();

    public AbstractHtmlTag( String tagName ) { tagName_ = tagName; }

    /**
     * Overriding id narrows the return type, so a chain can go on with addElem.
     */
    @Override
    public synchronized AbstractHtmlTag id( String id ) {
        super.id( id );
        return this;
    }

    public synchronized AbstractHtmlTag addElem( HtmlTagElem elem ) {
        elems_.add( elem );
        return this;
    }

    // the string is written as it is, without escaping
    public AbstractHtmlTag addStr( String str ) {
        return addElem( new HtmlTagElem.Contents( str ) );
    }

    @Override
    public synchronized List<String> getTagLines() {
        List<String> lines = new ArrayList<String>();
        lines.add( "<" + tagName_ + tagAttrStr() + ">" );
        for ( HtmlTagElem elem : elems_ ) {
            lines.add( elem.toStr() );
        }
        lines.add( "</" + tagName_ + ">" );
        return lines;
    }
}
