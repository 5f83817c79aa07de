/*
 * Supplies a response's content type, optional length, extra headers and body stream to
 * HttpResponse.
 */
package tornetix.net.httpd;

import java.io.InputStream;
import java.util.List;

public interface HttpResponseContents {
    String getContentType();
    String getMimeType();
    List<HttpResponse.Header> getExtraHeaders();
    /**
     * A null length makes HttpResponse leave out the Content-Length header.
     */
    Long getContentLength();
    InputStream getContentStream();
}
