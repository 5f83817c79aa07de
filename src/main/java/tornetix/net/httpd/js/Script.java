/*
 * Anything that can render itself as JavaScript source text.
 */
package tornetix.net.httpd.js;

public interface Script
{
    String toScript();
}
