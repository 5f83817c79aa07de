/*
 * Holds one uploaded part's filename, content type and bytes. The array is kept as passed, not
 * copied, and either string is null when its header was absent.
 */
package tornetix.net.httpd;

public class UploadedFile
{
	private final String filename_;
	private final String contentType_;
	private final byte[] contents_;

	public UploadedFile(String filename, String contentType, byte[] contents)
	{
		filename_ = filename;
		contentType_ = contentType;
		contents_ = contents;
	}

	public String filename()
		{ return filename_; }

	public String contentType()
		{ return contentType_; }

	public byte[] contents()
		{ return contents_; }
}
