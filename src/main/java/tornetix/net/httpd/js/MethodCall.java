/*
 * Renders a call expression. When there is a receiver the form is receiver.name(args), and without
 * one it is name(args). Because the callee can itself be a MethodCall, calls chain, for example
 * $.ajax(...).done(...).
 */
package tornetix.net.httpd.js;

public class MethodCall implements Script
{
    private final Script callee_;
    private final FuncDef function_;
    private final Script[] args_;
    
    public MethodCall(Script callee, FuncDef function)
    {
	this(callee, function, new Script[0]);
    }

    public MethodCall(Script callee, FuncDef function, Script... args)
    {
	callee_ = callee;
	function_ = function;
	args_ = args;
    }

    public String toScript()
    {
	// Only the FuncDef's name is used, so any function body it carries is ignored here. Null
	// arguments are skipped by joinArgs.
	return (callee_ == null ? "" : callee_.toScript() + ".") 
	    + function_.name() + "(" 
	    + JQuery.joinArgs(args_)
	    + ")";
    }    
}
