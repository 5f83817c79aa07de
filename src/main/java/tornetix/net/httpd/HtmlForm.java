/*
 * Builds form controls. Text and password inputs render as single input tags with type, name and
 * value attributes. A select element uses one string as both its id and its name and holds option
 * elements whose captions are escaped. FormEntry lets a label point at a control by its id, and it
 * lets a table cell hold a control.
 */
package tornetix.net.httpd;

/**
 * The form inputs. Each entry is a tag that can be found by its id and is sent under its name.
 */
public class HtmlForm {
    public static final String ATTRNAME_NAME = "name";

    public interface FormEntry extends HtmlTagElem {
        String name();
        String id();
        String getTagString();
    }

    public static abstract class InputTag extends SingleHtmlTag implements FormEntry {
        protected InputTag( String type, String name, String value ) {
            super( "input" );
            setAttr( "type", type );
            setAttr( ATTRNAME_NAME, name );
            // As the tests show, setAttr escapes the value, so p"w renders as value="p&quot;w".
            setAttr( "value", value );
        }
        @Override
        public String name() { return getAttr( ATTRNAME_NAME ); }

        public static class Text extends InputTag {
            public Text( String name, String value ) { super( "text", name, value ); }
        }

        public static class Password extends InputTag {
            public Password( String name, String value ) { super( "password", name, value ); }
        }
    }

    // the argument gives both the id and the name
    public static class Selection extends AbstractHtmlTag implements FormEntry {
        public Selection( String idAndName ) {
            super( "select" );
            id( idAndName );
            setAttr( ATTRNAME_NAME, idAndName );
        }
        @Override
        public String name() { return getAttr( ATTRNAME_NAME ); }

        public static class Option extends AbstractHtmlTag {
            public Option( String value, String caption ) {
                super( "option" );
                setAttr( "value", value );
                // The caption is escaped here because addStr writes its text unchanged.
                addStr( Xml.escape( caption ) );
            }
        }
    }
}
