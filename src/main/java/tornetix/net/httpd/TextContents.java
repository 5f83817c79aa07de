/*
 * Buffers a text body written through the print methods. On the first request for its length or
 * stream, it encodes the body in the chosen charset and keeps the bytes. The content type appends
 * that charset, for example "text/plain; charset=UTF-8". Subclasses can override writeContents to
 * change what gets encoded.
 */
package tornetix.net.httpd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

public class TextContents extends AbstractHttpResponseContents
{
	private final Charset encoding_;

	private ByteArrayOutputStream rawBody_;
	private PrintStream bodyWriter_;

	private byte[] contents_;

	public TextContents(Charset encoding, String mimeType)
		{ this(encoding, mimeType, new ByteArrayOutputStream()); }

	public TextContents(Charset encoding, String mimeType, ByteArrayOutputStream rawBody)
	{
		super(mimeType);

		encoding_ = encoding;

		rawBody_ = rawBody;
		bodyWriter_ = new PrintStream(rawBody_, true);
	}

	@Override
	public String getContentType()
		{ return getMimeType() + "; charset=" + getEncoding().name(); }

	public Charset getEncoding()
		{ return encoding_; }

	PrintStream getBodyWriter()
		{ return bodyWriter_; }

	public void print(String str)
		{ bodyWriter_.print(str); }

	public void println(String str)
		{ bodyWriter_.println(str); }

	public void println()
		{ bodyWriter_.println(); }

	@Override
	public Long getContentLength()
		{ return Long.valueOf(getBytes().length); }

	@Override
	public InputStream getContentStream()
		{ return new ByteArrayInputStream(getBytes()); }

	private byte[] getBytes()
	{
		// The bytes are cached after the first call, so getContentLength and getContentStream
		// report the same bytes.
		if (contents_ != null) return contents_;

		try {
		bodyWriter_.flush();
		rawBody_.flush();

		bodyWriter_.close();
		rawBody_.close();

		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		PrintStream writer = new PrintStream(enc, true, getEncoding().name());
		writeContents(writer);
		contents_ = enc.toByteArray();

		return contents_;
			}
		catch (IOException e) {
		throw new RuntimeException(e);
			}
	}

	/**
	 * The buffer was written with the platform default charset. new String decodes it with that
	 * same default, and the writer then re-encodes it in the response encoding.
	 */
	protected void writeContents(PrintStream writer)
		throws IOException
		{ writer.print(new String(rawBody_.toByteArray())); }
}
