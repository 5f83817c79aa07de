/*
 * Models HTML tag attributes either as name=value pairs, escaped and quoted through Html, or as
 * bare names. toTagString joins a list of them for use inside a tag.
 */
package tornetix.net.httpd;

import java.util.List;

public abstract class TagAttr
{
	private final String name_;

	protected TagAttr(String name)
	{
		if (name == null) throw new IllegalArgumentException();
		name_ = name;
	}

	public String name()
		{ return name_; }

	public abstract String getTagString();

	public static String toTagString(List<TagAttr> attrs)
	{
		StringBuilder builder = new StringBuilder();
		// Each attribute gets a leading space: [Valueless("checked")] gives " checked", and an
		// empty list gives "".
		for (TagAttr attr : attrs)
			builder.append(" " + attr.getTagString());
		return builder.toString();
	}

	public static class Valuefull extends TagAttr
	{
		private final String value_;

		public Valuefull(String name, String value)
		{
			super(name);
			if (value == null) throw new IllegalArgumentException();
			value_ = value;
		}

		public String value()
			{ return value_; }

		@Override
		public String getTagString()
			{ return Html.escapeAndQuoteKeyValue(name(), value_); }
	}

	public static class Valueless extends TagAttr
	{
		public Valueless(String name)
			{ super(name); }

		@Override
		public String getTagString()
			{ return name(); }
	}
}
