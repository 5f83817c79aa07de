/*
 * A response body read from a stream of unknown size. The length is reported as null, and the same
 * buffered stream is returned on every call, so it can be read only once.
 */
package tornetix.net.httpd;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class StreamingContents extends AbstractHttpResponseContents
{
	private InputStream contentsStream_;

	public StreamingContents(String mimeType, InputStream contentsStream)
	{
		super(mimeType);

		contentsStream_ = new BufferedInputStream(contentsStream);
	}

	@Override
	public Long getContentLength()
		{ return null; }

	@Override
	public InputStream getContentStream()
		{ return contentsStream_; }
}
