/*
 * Provides static helpers for assembling jQuery-flavoured JavaScript from the Script types, and
 * for locating the jQuery script and stylesheet paths. initialize() loads those paths into a
 * shared static map from an XML properties file. The path getters and include methods then read
 * from that map. The builder methods compose MethodCall, FuncCall, FuncDef and Json objects, and
 * toScript(), joinArgs() and joinStatements() turn them into text.
 */
package tornetix.net.httpd.js;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import tornetix.net.httpd.Html;
import tornetix.net.httpd.HtmlLinkTag;
import tornetix.net.httpd.HtmlTag;
import tornetix.net.httpd.HttpServer;
import tornetix.net.httpd.HttpUrl;

public class JQuery
{
    /**
     * Each constant's name field is the property key looked up in the configuration file.
     */
    private enum JQueryFilePath
    {
	JQUERY_JS("jquery.js"),
	JQUERY_UI_JS("jquery-ui.js"),
	JQUERY_UI_CSS("jquery-ui.css");
	
	final String name;

	private JQueryFilePath(String name)
	{
	    this.name = name;
	}
    }

    /**
     * This map is empty until initialize() succeeds. Until then, every path getter throws.
     */
    private static final Map<JQueryFilePath,String> jQueryFilePaths__ =
	new HashMap<JQueryFilePath,String>();

    public static void initialize(HttpServer httpd)
    {
	// The file is resolved relative to the process working directory. If it is missing or not a
	// regular file, the method returns quietly and leaves the map empty.
	File file = new File("jquery-cfg.xml");
	if( !file.exists() || !file.isFile() ) return;

	try {
	    Properties properties = new Properties();
	    InputStream is = null;
	    try {
		is = new BufferedInputStream( new FileInputStream(file) );
		properties.loadFromXML(is);
	    } finally {
		// The stream is closed in finally so it is released even when parsing fails. A failure
		// while closing is also caught below and logged.
		if(is != null) is.close();
	    }
	    for( JQueryFilePath filePath : JQueryFilePath.values() ) {
		// A key that is absent from the file stores null, so its getter later throws
		// NullPointerException rather than returning a missing path.
		jQueryFilePaths__.put(filePath, properties.getProperty(filePath.name));
	    }
	} catch( IOException e ) {
	    // An I/O or parse failure is logged, not rethrown. Because the map is filled only after
	    // loading, it stays unchanged.
	    httpd.log(e);
	}
    }

    public static String jQueryJsPath()
    {
	return notNull(jQueryFilePaths__.get(JQueryFilePath.JQUERY_JS));
    }

    public static void includeJQueryJs(Html html)
    {
	html.head().javaScript(jQueryJsPath());
    }

    public static String jQueryUiJsPath()
    {
	return notNull(jQueryFilePaths__.get(JQueryFilePath.JQUERY_UI_JS));
    }
    
    public static void includeJQueryUiJs(Html html)
    {
	html.head().javaScript(jQueryUiJsPath());
    }

    public static String jQueryUiCssPath()
    {
	return notNull(jQueryFilePaths__.get(JQueryFilePath.JQUERY_UI_CSS));
    }

    /**
     * This turns an unconfigured path into an immediate NullPointerException at the getter instead
     * of emitting a null into the page.
     */
    private static <T> T notNull(T obj)
    {
	if( obj == null ) {
	    throw new NullPointerException();
	}
	return obj;
    }
    
    public static void includeJQueryUiCss(Html html)
    {
	html.head().addElem(new HtmlLinkTag().
			    addAttr("rel","stylesheet").
			    addAttr("type","text/css").
			    addAttr("href", jQueryUiCssPath()));
    }    

    public static String toScript(Script script)
    {
	// Adds a trailing ";" so the result can stand as a top-level statement.
	return script.toScript() + ";";
    }

    public static Script raw(final String script)
    {
	return new Script() {
	    public String toScript() {
		return script;
	    }
	};
    }
    
    public static FuncDef.Anonymous defFunc(Script... statements)
    {
	return new FuncDef.Anonymous(statements);
    }
    
    public static FuncDef defFunc(String name, Script... statements)
    {
	return new FuncDef(name, new Var[0], statements);
    }
       
    public static FuncCall callFunc(FuncDef functionDef, Script... args)
    {
	return new FuncCall(functionDef, args);
    }

    public static FuncCall alert(String message)
    {
	return new FuncCall(FuncDef.ALERT, new StringLiteral(message));
    }

    public static MethodCall ready(FuncDef.Anonymous func)
    {
	return new MethodCall(FuncCall.JQUERY_DOCUMENT, FuncDef.READY, func);
    }

    public static MethodCall onClick(Script callee, FuncDef callback)
    {
	return new MethodCall(callee, FuncDef.CLICK, callback);
    }

    public static MethodCall onChange(Script callee, FuncDef callback)
    {
	return new MethodCall(callee, FuncDef.CHANGE, callback);
    }    

    public static MethodCall val(Script callee)
    {
	return new MethodCall(callee, FuncDef.VAL);
    }

    public static MethodCall html(Script callee, HtmlTag tag)
    {
	// A null tag becomes an empty string literal, so .html() clears the target.
	return html(callee, new StringLiteral(tag == null ? "" : tag.getTagString()));
    }

    public static MethodCall html(Script callee, Script script)
    {
	return new MethodCall(callee, FuncDef.HTML, script);
    }

    public static MethodCall load(Script callee, HttpUrl url, FuncDef callback)
    {
	return new MethodCall(callee, FuncDef.LOAD, new StringLiteral(url.urlStr()), callback);
    }
    
    public static MethodCall ajax(HttpUrl url, Json params, FuncDef.Anonymous doneCallback)
    {
	return ajax(url, params, doneCallback, null);
    }

    public static MethodCall ajax(HttpUrl url, Json params, FuncDef.Anonymous doneCallback,
				  FuncDef.Anonymous failCallback)
    {
	// The options ask jQuery to treat the response as HTML. The params object is nested as the
	// data field.
	Json options = json().
	    kv("dataType","html").
	    kv("url", url.urlStr()).
	    kv("data", params);

	MethodCall ajaxCall = new MethodCall( Var.JQUERY, FuncDef.AJAX, options);
	MethodCall doneCall = new MethodCall( ajaxCall, FuncDef.DONE, doneCallback);

	// Renders as $.ajax({...}).done(cb), and with a failure callback as
	// $.ajax({...}).done(cb).fail(fcb).
	return failCallback == null ?
	    doneCall : new MethodCall(doneCall, FuncDef.FAIL, failCallback);
    }
    
    public static FuncDef.Anonymous ajaxCallback(Script... doneStatements)
    {
	// The callback takes one parameter, data. That is why Var.DATA can be used inside its
	// statements to mean the response body.
	return new FuncDef.Anonymous( new Var[]{ Var.DATA }, doneStatements );
    }
    
    public static Json json()
    {
	return new Json();
    }
    
    public static FuncCall id(String id)
    {
	return FuncCall.idSelector(id);
    }

    public static FuncCall cls(String cls)
    {
	return FuncCall.classSelector(cls);
    }
    
    static String joinStatements(Script... statements)
    {
	StringBuilder sb = new StringBuilder();
	for( Script statement : statements ) {
	    // Each statement gets its own ";", so two statements a and b give "a;b;".
	    sb.append( statement.toScript() + ";" );
	}
	return sb.toString();
    }

    static String joinArgs(Script... args)
    {
	StringBuilder sb = new StringBuilder();
	for( Script arg : args ) {
	    // Null arguments are skipped and commas go only between the ones present, so (a, null, b)
	    // gives "a,b".
	    if( arg == null ) continue;
	    sb.append( sb.length() == 0 ? "" : "," );
	    sb.append( arg.toScript() );
	}
	return sb.toString();
    }    
}
