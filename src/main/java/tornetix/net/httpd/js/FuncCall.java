/*
 * Represents a plain function call, with no receiver, as a MethodCall whose callee is null. It
 * also supplies jQuery selector calls such as $("#id") and $(".cls") built from a prefixed string
 * literal.
 */
package tornetix.net.httpd.js;

public class FuncCall extends MethodCall
{
    public static final FuncCall JQUERY_DOCUMENT = new FuncCall(FuncDef.JQUERY, Var.DOCUMENT);
    public static final FuncCall JQUERY_THIS = new FuncCall(FuncDef.JQUERY, Var.THIS);

    public static final FuncCall idSelector(String id)
    {
	// For id "x", this renders as $ called with a literal of "#x".
	return new FuncCall(FuncDef.JQUERY,
			    new StringLiteral("#" + id));
    }

    public static final FuncCall classSelector(String cls)
    {
	return new FuncCall(FuncDef.JQUERY,
			    new StringLiteral("." + cls));
    }
    
    public FuncCall(FuncDef function)
    {
	this(function, new Script[0]);
    }
    
    public FuncCall(FuncDef function, Script... args)
    {
	super(null, function, args);
    }
}
