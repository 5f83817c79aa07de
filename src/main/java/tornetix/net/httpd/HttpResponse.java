/*
 * Serves as the base of a response whose subclass builds the content in getContents, after which
 * sendResponse writes the status line, headers, cookies and body to the client. A failure while
 * building content becomes an HTML error page: an HttpException gives a 200 response marked
 * defined-error, and any other Throwable is logged and gives a 500 page showing the escaped stack
 * trace. Every response carries an extra status header, OK unless an error path or the subclass
 * set another, and an extra message header when a message is set. setRequest must be called once
 * before sendResponse, because the connection, server and config are reached through the request.
 */
package tornetix.net.httpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpResponse {
    protected static class ResponseException extends HttpException {
        public ResponseException(String message) { super(message); }
	public ResponseException(String title, String message) { super(title, message); }
    }



    /**
     * An extra header line; getHeader renders it as "Name: value" without a line ending.
     */
    public static class Header {
        final String headerName;
        final String value;

        public Header(String headerName, String value) {
            this.headerName = headerName;
            this.value = value;
        }

        public String getHeader() { return headerName + ": " + value; }
    }


    
    public final static Charset UTF8 = Charsets.UTF8;
    
    private static final String CRLF = "\r\n";
    
    public static final int RESPONSE_CODE_OK = HttpURLConnection.HTTP_OK;
    public static final int RESPONSE_CODE_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;
    public static final int RESPONSE_CODE_UNAUTHORIZED = HttpURLConnection.HTTP_UNAUTHORIZED;
    public static final int RESPONSE_CODE_INTERNAL_SERVER_ERROR = HttpURLConnection.HTTP_INTERNAL_ERROR;

    public static final String RESPONSE_MESSAGE_OK = "OK";

    /**
     * Joins code and description for the extra status header, so DEFINED_ERROR becomes "4
     * defined-error".
     */
    public static final class ExtraResponseStatus {
	public static final ExtraResponseStatus OK = new ExtraResponseStatus(2, "ok");
	public static final ExtraResponseStatus DEFINED_ERROR = new ExtraResponseStatus(4, "defined-error");
	public static final ExtraResponseStatus UNKNOWN_ERROR = new ExtraResponseStatus(5, "unknown-error");

	private final int statusCode_;
	private final String description_;
	private ExtraResponseStatus(int statusCode, String description) {
	    statusCode_ = statusCode;
	    description_ = description;
	}
	String toHeaderValue() { return Integer.toString(statusCode_) + " " + description_; }
	@Override
	public String toString() { return toHeaderValue(); }
    }

    private HttpRequest request_;
    /**
     * Starts as 200 OK, and the error handlers overwrite both code and message.
     */
    private int responseCode_ = RESPONSE_CODE_OK;
    private String responseMessage_ = RESPONSE_MESSAGE_OK;
    private List<Header> extraHeaders_ = new ArrayList<Header>();
    private List<Cookie> cookies_ = new ArrayList<Cookie>();
    private ExtraResponseStatus extraResponseStatus_;
    private String extraResponseMessage_;

    private HttpResponseContents responseContents_;
    
    private Session session_;


    protected HttpResponse() { }

    /**
     * Can be set only once; a second call throws IllegalStateException.
     */
    protected void setRequest(HttpRequest request) {
        if (request_ != null) throw new IllegalStateException();
        request_ = request;
    }

    public HttpRequest getRequest() { return request_; }
    protected HttpConnection getConnection() { return request_.getConnection(); }
    protected HttpServer httpd() { return getConnection().httpd(); }
    protected HttpUrl url(Class<? extends HttpResponse> klass) { return httpd().url(klass); }
    protected String getAuthenticationRealm(HttpConnection connection) { return connection.getAuthenticationRealm(getRequest()); }

    public abstract HttpResponseContents getContents() throws HttpException;

    /**
     * Content is built first because its outcome decides the status, the extra headers and the
     * body. After the catch blocks, responseContents_ holds either the result of getContents or an
     * error page.
     */
    public void sendResponse(OutputStream out) throws IOException {
	try {
	    // build response contents
	    responseContents_ = getContents();
	}
	catch (HttpException e) {
	    handleDefinedError(e);
	}
	catch (Throwable t) { // catch any unexpected exception
	    getConnection().logError(t, true);
	    processAsUnexpectedError(t);
	}

	// Filled in only when nothing else has set it, so a status set by a subclass or an error
	// handler is kept.
	if (extraResponseStatus_ == null) {
	    setExtraResponseStatus(ExtraResponseStatus.OK);
	}
	// The config may rename the status header, and a null name keeps the default one.
	final String statusFieldName = httpd().getConfig().extraResponseStatusHeaderFieldName;
	addHeader(
	    statusFieldName == null? "X-Extra-Response-Status": statusFieldName,
	    extraResponseStatus_.toHeaderValue()
	);

	// Content headers are added after the status header and before the message header, and all of
	// them are written after the fixed headers in that order.
	if (responseContents_.getExtraHeaders() != null)
	    for (Header header: responseContents_.getExtraHeaders())
		addHeader(header);
	
	if (extraResponseMessage_ != null) {
	    // The message is URL-encoded before it becomes the header value.
	    addHeader("X-Extra-Response-Message", HttpUtils.urlEncodeUtf8(extraResponseMessage_));
	}

	// writeHeaders flushes its PrintStream, so the header bytes reach out before any body byte is
	// written to it.
	writeHeaders(new PrintStream(out));
	writeContents(out);
    }

    /**
     * Keeps status 200 and signals the error only through the reason phrase, the extra status and
     * message headers, and an HTML page titled with the exception's title, or "error" when it has
     * none.
     */
    private void handleDefinedError(HttpException e) {
	setResponseCode(RESPONSE_CODE_OK);
	setResponseMessage("defined-error");
	setExtraResponseStatus(ExtraResponseStatus.DEFINED_ERROR);	
	setExtraResponseMessage(e.getMessage());
	
	final Html html = new Html(UTF8);
	html.setTitle((e.getTitle() != null)? e.getTitle(): "error");
	html.print(escapeHtml(e.getMessage()));
	responseContents_ = html;
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; null stays
     * null.
     */
    private static String escapeHtml(String text) {
	if (text == null) return null;
	final StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); i++) {
	    final char c = text.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    protected void processAsUnexpectedError(Throwable t) {
	setResponseCode(RESPONSE_CODE_INTERNAL_SERVER_ERROR);
	// The reason phrase is the URL-encoded class name and message of the throwable.
	setResponseMessage(HttpUtils.urlEncodeUtf8(t.getClass().getName() + ":" + t.getMessage()));
	setExtraResponseStatus(ExtraResponseStatus.UNKNOWN_ERROR);
	setExtraResponseMessage(t.getMessage());

	final Html html = new Html(UTF8);
	html.setTitle("unknown-error");
	html.println("<pre>");
	final StringWriter stackTrace = new StringWriter();
	final PrintWriter stackTraceWriter = new PrintWriter(stackTrace);
	t.printStackTrace(stackTraceWriter);
	stackTraceWriter.flush();
	html.print(escapeHtml(stackTrace.toString()));
	html.println("</pre>");		
	responseContents_ = html;
    }

    /**
     * Writes the status line, Content-Type, Content-Length only when the contents know it,
     * Connection: close, the extra headers, one line per cookie, and the blank line that ends the
     * header, each terminated by CRLF.
     */
    private void writeHeaders(PrintStream out) {
        out.print("HTTP/1.1 " + responseCode_ + " " + responseMessage_ + CRLF);
        out.print("Content-Type: " + responseContents_.getContentType() + CRLF);
	final Long contentLength = responseContents_.getContentLength();
	if (contentLength != null) {
	    out.print("Content-Length: " + Long.toString(contentLength) + CRLF);
	}
	out.print("Connection: close" + CRLF);
        for (Header header: extraHeaders_) out.print(header.getHeader() + CRLF);
        for (Cookie cookie: cookies_) out.print(cookie.getHeaderLine() + CRLF);
	out.print(CRLF);
	out.flush();
    }

    /**
     * Copies the content stream byte by byte until end of stream, then flushes.
     */
    private void writeContents(OutputStream out) throws IOException {
	final InputStream contentStream = responseContents_.getContentStream();
	int b;
	while ((b = contentStream.read()) >= 0) {
	    out.write(b);
	}
	out.flush();
    }

    int getResponseCode() { return responseCode_; }
    
    public void setResponseCode(int responseCode) { responseCode_ = responseCode; }

    String getResponseMessage() { return responseMessage_; }

    public void setResponseMessage(String responseMessage) {
        responseMessage_ = responseMessage;
    }

    /**
     * Returns a copy so callers cannot change the pending header list.
     */
    List<Header> getExtraHeaders() { return new ArrayList<Header>(extraHeaders_); }

    /**
     * The add methods are synchronized on the response, so several threads may add headers or
     * cookies to one response.
     */
    public synchronized void addHeader(Header header) { extraHeaders_.add(header); }

    public synchronized void addHeader(String headerName, String value) {
        addHeader(new Header(headerName, value));
    }

    public synchronized void addCookie(Cookie cookie) {
        cookies_.add(cookie);
    }

    protected void setExtraResponseStatus(ExtraResponseStatus status) {
	extraResponseStatus_ = status;
    }

    protected void setExtraResponseMessage(String extraResponseMessage) {
	extraResponseMessage_ = extraResponseMessage;
    }

    void setSession(Session session) { session_ = session; }

    Session getSession() { return session_; }
}
