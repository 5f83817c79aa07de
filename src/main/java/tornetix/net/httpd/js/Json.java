/*
 * Builds JavaScript object and array literals. Keys are rendered with StringLiteral's DOUBLE quote
 * type, and values are any Script, so a value can be a live expression such as a jQuery .val()
 * call rather than a constant. Pairs are kept in insertion order and rendered joined by commas
 * inside braces.
 */
package tornetix.net.httpd.js;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Json implements Script
{
    public static class KeyValue implements Script
    {
	private final String key_;
	private final Script value_;
	
	public KeyValue(String key, String value)
	{
	    // A plain string value is wrapped as a StringLiteral, so it is emitted as a literal rather
	    // than as code.
	    this(key, new StringLiteral(value));
	}
	
	public KeyValue(String key, Script value)
	{
	    key_ = key;
	    value_ = value;
	}
	    
	public String toScript()
	{
	    StringLiteral jsonKey = new StringLiteral(StringLiteral.QuoteType.DOUBLE, key_);
	    return jsonKey.toScript() + ":" + value_.toScript();
	}

	public String key()
	{
	    return key_;
	}

	public Script value()
	{
	    return value_;
	}
    }

    public static class Array implements Script
    {
	private final List<Script> elements_ = new ArrayList<Script>();

	public Array()
	{
	}
	
	public Array(Script... elements)
	{
	    elements_.addAll( Arrays.asList(elements) );
	}
	
	public Array add(Script element)
	{
	    // String literals added through add() are rebuilt with the DOUBLE quote type. Elements
	    // passed to the constructor are kept exactly as given.
	    if( element instanceof StringLiteral ) {
		StringLiteral stringLiteral = (StringLiteral)element;
		element = 
		    new StringLiteral(StringLiteral.QuoteType.DOUBLE,
				      stringLiteral.value());
	    }
	    elements_.add(element);
	    return this;
	}
	
	public Array addStr(String str)
	{
	    this.add(new StringLiteral(StringLiteral.QuoteType.DOUBLE, str));
	    return this;
	}
	
	public String toScript()
	{
	    StringBuilder sb = new StringBuilder();
	    for(Script element : elements_){
		sb.append(sb.length() == 0 ? "" : ",");
		sb.append(element.toScript());
	    }
	    return "[" + sb.toString() + "]";
	}
    }
    
    /**
     * Duplicate keys are not merged. Each kv() call appends a pair, and all of them are rendered.
     */
    private final List<KeyValue> keyvalues_ = new ArrayList<KeyValue>();

    public Json()
    {
    }

    public Json kv(Json.KeyValue kv)
    {
	keyvalues_.add(kv);
	return this;
    }
    
    public Json kv(String key, String value)
    {
	this.kv(new KeyValue(key,value));
	return this;
    }

    public Json kv(String key, Script value)
    {
	this.kv(new KeyValue(key,value));
	return this;
    }    
    
    public String toScript()
    {
	StringBuilder sb = new StringBuilder();
	for(KeyValue keyValue : keyvalues_){
	    sb.append(sb.length() == 0 ? "" : ",");
	    sb.append(keyValue.toScript());
	}
	// With no pairs this renders "{}". With two pairs a and b it renders "{a,b}", where each side
	// is the KeyValue text "key":value.
	return "{" + sb.toString() + "}";
    }    
}
