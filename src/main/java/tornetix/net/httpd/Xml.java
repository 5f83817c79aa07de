/*
 * The XML response body. The constructor writes the XML declaration with the charset name, and
 * printElement then writes an Element tree into the buffered text. Each Element holds a name,
 * attributes, an optional text body and child elements. Bodies and attribute values are escaped;
 * element and attribute names are written as given.
 */
package tornetix.net.httpd;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Xml extends TextContents
{
	public static final String MIME_TYPE = "text/xml";

	public static class Element
	{
		public static class Attribute
		{
			private String name_;
			private String value_;

			public Attribute(String name, String value)
			{
				name_ = name;
				value_ = value;
			}

			public String getName()
				{ return name_; }

			public String getValue()
				{ return value_; }
		}

		private String name_;
		private Attribute[] attributes_;
		private String body_;
		private List<Element> subElements_ = new ArrayList<Element>();

		public Element(String name)
			{ this(name, null, new Attribute[0]); }

		public Element(String name, String body)
			{ this(name, body, new Attribute[0]); }

		public Element(String name, Attribute[] attributes)
			{ this(name, null, attributes); }

		private Element(String name, String body, Attribute[] attributes)
		{
			name_ = name;
			body_ = body;
			attributes_ = attributes;
		}

		public String getName()
			{ return name_; }

		/**
		 * Arrays.asList gives a fixed-size list backed by the attribute array, whereas
		 * getSubElements returns a copy.
		 */
		public List<Attribute> getAttributes()
			{ return Arrays.asList(attributes_); }

		public String getBody()
			{ return body_; }

		public List<Element> getSubElements()
			{ return new ArrayList<Element>(subElements_); }

		public void addElement(Element element)
			{ subElements_.add(element); }
	}

	/**
	 * Replaces the five XML special characters with entities. replaceAll takes regex patterns, but
	 * none of these characters is special there.
	 */
	public static String escape(String str)
	{
		// '&' を最初にやらんと他のエスケーで作った '&' もエスケープされて
		// しまうわよ。
		return str.replaceAll("&", "&amp;")
			.replaceAll("<", "&lt;")
			.replaceAll(">", "&gt;")
			.replaceAll("'", "&apos;")
			.replaceAll("\"", "&quot;");
	}

	public Xml(Charset encoding)
	{
		super(encoding, MIME_TYPE);
		println("<?xml version=\"1.0\" encoding=\"" + getEncoding().name() + "\"?>");
	}

	public void printElement(Element element)
		{ writeElement("", element); }

	private void writeElement(String indent, Element element)
	{
		print("<" + element.getName());
		List<Element.Attribute> attributes = element.getAttributes();
		for (Element.Attribute attribute : attributes)
		print(" " + attribute.getName() + "=\"" + escape(attribute.getValue()) + "\"");
		print(">");
		if (element.getBody() != null) print(escape(element.getBody()));
		List<Element> subElements = element.getSubElements();
		// With children, a newline follows the open tag and each child ends its own line, so the
		// closing tag starts a new line. Without children, name "a" with body "x<y" gives
		// "<a>x&lt;y</a>" and a newline.
		if (subElements != null && subElements.size() > 0) {
			println();
			for (Element subElement : subElements)
			writeElement(indent + " ", subElement);
			}
		println("</" + element.getName() + ">");
	}
}
