/*
 * A bare identifier emitted unchanged, such as data, document, this, or $.
 */
package tornetix.net.httpd.js;

public class Var implements Script
{
    public static final Var JQUERY = new Var("$");
    public static final Var DATA = new Var("data");
    public static final Var DOCUMENT = new Var("document");
    public static final Var THIS = new Var("this");

    private final String name_;
    
    public Var(String name)
    {
	name_ = name;
    }

    public String toScript()
    {
	return name_;
    }
}
