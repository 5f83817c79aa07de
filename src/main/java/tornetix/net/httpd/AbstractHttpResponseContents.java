package tornetix.net.httpd;

import java.util.List;

/**
 * Keeps the MIME type, which is also the Content-Type unless a subclass adds to it.
 */
public abstract class AbstractHttpResponseContents implements HttpResponseContents
{
	private final String mimeType_;

	protected AbstractHttpResponseContents(String mimeType)
		{ mimeType_ = mimeType; }

	@Override
	public String getMimeType()
		{ return mimeType_; }

	@Override
	public String getContentType()
		{ return getMimeType(); }

	/**
	 * Null means no extra headers.
	 */
	@Override
	public List<HttpResponse.Header> getExtraHeaders()
		{ return null; }
}
