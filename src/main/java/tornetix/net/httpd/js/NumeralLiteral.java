/*
 * Wraps a number as JavaScript source text, using Java's own toString for each numeric type.
 */
package tornetix.net.httpd.js;

public class NumeralLiteral implements Script
{
    private final String valueStr_;
    
    public NumeralLiteral(Number value)
    {
	this(value.toString());
    }

    public NumeralLiteral(int value)
    {
	this(Integer.toString(value));
    }

    public NumeralLiteral(long value)
    {
	this(Long.toString(value));
    }
    
    public NumeralLiteral(float value)
    {
	this(Float.toString(value));
    }

    public NumeralLiteral(double value)
    {
	this(Double.toString(value));
    }
    
    /**
     * Every public constructor ends here with already-formatted text, so 3 gives "3" and 1.5 gives
     * "1.5".
     */
    private NumeralLiteral(String valueStr)
    {
	valueStr_ = valueStr;
    }
    
    public String toScript()
    {
	return valueStr_;
    }    
}
