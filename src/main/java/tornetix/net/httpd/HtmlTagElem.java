/*
 * Anything renderable to a string by toStr; Contents returns the text it was given.
 */
package tornetix.net.httpd;

public interface HtmlTagElem {
    String toStr();
    
    public class Contents implements HtmlTagElem {
        private final String str_;
        public Contents( String str ) { str_ = str; }
        @Override
        public String toStr() {
            return str_;
        }
    }
}
