/*
 * Renders the wrapped text as JavaScript source, inside the chosen quote, which is single unless
 * another is given.
 */
package tornetix.net.httpd.js;

/**
 * A JavaScript string literal. Backslashes, the quote and line breaks are escaped, so any text
 * becomes one valid literal.
 */
public class StringLiteral implements Script
{
    public enum QuoteType
    {
	SINGLE('\''),
	DOUBLE('"');

	final char quote;

	private QuoteType(char quote)
	{
	    this.quote = quote;
	}
    }

    private final QuoteType quoteType_;
    private final String value_;

    public StringLiteral(String value)
    {
	this(QuoteType.SINGLE, value);
    }

    public StringLiteral(QuoteType quoteType, String value)
    {
	quoteType_ = quoteType;
	value_ = value;
    }

    public String value()
    {
	return value_;
    }

    public String toScript()
    {
	StringBuilder sb = new StringBuilder().append(quoteType_.quote);
	for( char c : value_.toCharArray() ) {
	    // Only the chosen quote is escaped, so with single quotes the text a'b"c becomes 'a\'b"c'
	    // and the double quote stays as it is.
	    if( c == '\\' || c == quoteType_.quote ) sb.append('\\').append(c);
	    else if( c == '\n' ) sb.append("\\n");
	    else if( c == '\r' ) sb.append("\\r");
	    else sb.append(c);
	}
	return sb.append(quoteType_.quote).toString();
    }
}
