/*
 * Holds a JavaScript function, either as a bare name used by MethodCall or as a full definition
 * with parameters and a body. The constants carry only names, so they are useful as call targets,
 * not as definitions.
 */
package tornetix.net.httpd.js;

public class FuncDef implements Script
{
    public static final FuncDef JQUERY = new FuncDef("$");
    public static final FuncDef AJAX = new FuncDef("ajax");
    public static final FuncDef ALERT = new FuncDef("alert");
    public static final FuncDef ATTR = new FuncDef("attr");
    public static final FuncDef CHANGE = new FuncDef("change");
    public static final FuncDef CLICK = new FuncDef("click");
    public static final FuncDef DONE = new FuncDef("done");    
    public static final FuncDef FAIL = new FuncDef("fail");
    public static final FuncDef HTML = new FuncDef("html");
    public static final FuncDef LOAD = new FuncDef("load");
    public static final FuncDef READY = new FuncDef("ready");
    public static final FuncDef VAL = new FuncDef("val");

    /**
     * Anonymous is a function with a null name. toScript therefore omits the name and renders
     * "function(args){...}", which is the form used for callbacks.
     */
    public static class Anonymous extends FuncDef
    {
	public Anonymous(Script... statements)
	{
	    this(new Var[0], statements);
	}
	
	public Anonymous(Var[] args, Script[] statements)
	{
	    super(null, args, statements);
	}
    }
    
    private final String name_;
    private final Var[] args_;
    private final Script[] statements_;

    public FuncDef(String name)
    {
	this(name, new Var[0], new Script[0]);
    }
    
    public FuncDef(String name, Var[] args, Script[] statements)
    {
	name_ = name;
	args_ = args;
	statements_ = statements;
    }

    public String name()
    {
	return name_;
    }

    public String toScript()
    {
	// A function named "f" with parameter data and one statement s renders as function
	// f(data){s;}. joinStatements ends every statement with ";", and an empty body gives {}.
	return new StringBuilder().
	    append("function").append( name_ == null ? "" : " " + name_).
	    append("(").append(JQuery.joinArgs(args_)).append(")").
	    append("{").
	    append(JQuery.joinStatements(statements_)).
	    append("}").toString();
    }    
}
