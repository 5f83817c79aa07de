/*
 * Base for tag builders that keep an ordered attribute list for rendering, plus a by-name map of
 * the attribute last set with setAttr. Subclasses provide getTagLines, and getTagString and toStr
 * join those lines with no separator. The attribute methods lock on the instance and return this
 * for chaining.
 */
package tornetix.net.httpd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HtmlTag implements HtmlTagElem {

    public static final String ATTRNAME_ID = "id";
    public static final String ATTRNAME_CLASS = "class";

    /**
     * Holds only attributes set through setAttr, so getAttr, id() and cls() see those and not ones
     * added with addAttr.
     */
    private final Map<String, TagAttr> single_attrs_ = new HashMap<String, TagAttr>();
    private final List<TagAttr> attrs_ = new ArrayList<TagAttr>();

    public synchronized HtmlTag id( String id ) {
        setAttr( new TagAttr.Valuefull( ATTRNAME_ID, id ) );
        return this;
    }
    public synchronized String id() { return getAttr( ATTRNAME_ID ); }

    public synchronized HtmlTag cls( String cls ) {
        setAttr( new TagAttr.Valuefull( ATTRNAME_CLASS, cls ) );
        return this;
    }
    public synchronized String cls() { return getAttr( ATTRNAME_CLASS ); }

    public synchronized String getAttr( String name ) {
        TagAttr.Valuefull attr = (TagAttr.Valuefull) single_attrs_.get( name );
        return attr == null ? null : attr.value();
    }
    
    public synchronized HtmlTag setAttr( TagAttr attr ) {
        // Drops the earlier attribute of the same name from the render list before appending the
        // new one, so a replaced attribute moves to the end of the rendered order.
        attrs_.remove( single_attrs_.get( attr.name() ) );
        single_attrs_.put( attr.name(), attr );
        addAttr( attr );
        return this;
    }

    public synchronized HtmlTag setAttr( String attrName ) {
        setAttr( new TagAttr.Valueless( attrName ) );
        return this;
    }

    public synchronized HtmlTag setAttr( String attrName, String attrValue ) {
        setAttr( new TagAttr.Valuefull( attrName, attrValue ) );
        return this;
    }

    /**
     * Appends without touching the map, so a repeated name renders more than once.
     */
    public synchronized HtmlTag addAttr( TagAttr attr ) {
        attrs_.add( attr );
        return this;
    }

    public synchronized HtmlTag addAttr( String attrName ) {
        addAttr( new TagAttr.Valueless( attrName ) );
        return this;
    }

    public synchronized HtmlTag addAttr( String attrName, String attrValue ) {
        addAttr( new TagAttr.Valuefull( attrName, attrValue ) );
        return this;
    }

    public String tagAttrStr() {
        return TagAttr.toTagString( attrs_ );
    }

    public abstract List<String> getTagLines();

    public String getTagString() {
        StringBuffer tag = new StringBuffer();
        for ( String line : getTagLines() ) {
            tag.append( line );
        }
        return tag.toString();
    }

    @Override
    public String toStr() {
        return getTagString();
    }
}
