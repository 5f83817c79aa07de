/*
 * Parses one HTTP request from a connection's socket stream. The constructor reads the request
 * line, then the header lines up to a blank line, then, for POST only, exactly Content-Length body
 * bytes, and turns read and format errors into a RequestException. Header keeps the raw lines,
 * name/value entries with upper-cased names, and the cookies parsed from the Cookie header, and
 * its name lookups ignore case. Query and form parameters are parsed lazily by RequestParameters
 * on the first parameter call, reading the request line and body back through the public getters.
 * Only GET and POST are accepted.
 */
package tornetix.net.httpd;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tornetix.io.LineReader;
import tornetix.misc.Base64Decoder;

public class HttpRequest {
    /**
     * Header names are upper-cased when stored and when looked up, so the case of these constants
     * does not affect matching.
     */
    private static final String CONTENT_TYPE_HEADER_ENTRY_NAME = "CONTENT-TYPE";
    private static final String CONTENTS_LENGTH_HEADER_ENTRY_NAME = "Content-Length";
    private static final String AUTHORIZATION_HEADER_ENTRY_NAME = "Authorization";
    
    private HttpConnection connection_;
    private String requestLine_;
    private Header header_;
    private RequestParameters parameters_;
    /**
     * Empty for GET and holds the bytes read by readBody for POST; the getters hand out copies.
     */
    private byte[] requestBody_;
    
    public static class RequestException extends HttpException {
	public RequestException(String message) { super(message); }
	public RequestException(String title, String message) { super(title, message); }
    }

    

    /**
     * The instances are compared with equals, which is not overridden, so comparison is by
     * identity, and the private constructor keeps GET and POST the only instances.
     */
    public static class Type {
	public static final Type GET = new Type("GET");
	public static final Type POST = new Type("POST");

	private String typeName_;

	private Type(String typeName) {
	    typeName_ = typeName;
	}

	String getName() { return typeName_; }

	/**
	 * Matches the method name plus a space at the start of the line, so "GET /x HTTP/1.1" gives
	 * GET while "HEAD /x" throws IllegalArgumentException, which the HttpRequest constructor turns
	 * into a RequestException.
	 */
	static Type fromRequestLine(String requestLine) {
	    if (requestLine.startsWith(GET.getName() + " ")) return GET;
	    if (requestLine.startsWith(POST.getName() + " ")) return POST;
	    throw new IllegalArgumentException("unknown request type: " + requestLine);
	}
    }


    private static class Header {
	private List<String> rawHeaders_ = new ArrayList<String>();
	private List<HeaderEntry> headerEntries_;
	private List<Cookie> cookies_;


	static class HeaderEntry {
	    final String key;
	    final String value;

	    HeaderEntry(String name, String value) {
		this.key = name.toUpperCase();
		this.value = value;
	    }
	}

	/**
	 * Reads lines until the first empty one, and reaching end of input first is an error. Every
	 * line must contain a colon, and no name may appear twice in any case, so "Host: a" together
	 * with "host: b" is rejected. Cookies are parsed last because parseCookies looks them up in
	 * the finished entries.
	 */
	Header(LineReader reader) throws IOException, RequestException {
	    String line;
	    while ((line = reader.readLine()) != null && !line.equals("")) {
		rawHeaders_.add(line);
	    }
	    if (line == null) throw new RequestException("header ends before a blank line.");

	    headerEntries_ = new ArrayList<HeaderEntry>();
	    Set<String> keys = new HashSet<String>();
	    for (String rawHeader: rawHeaders_) {
		HeaderEntry entry = parseHeader(rawHeader);
		if (keys.contains(entry.key)) {
		    throw new RequestException("duplicated entires found: " + entry.key);
		}
		keys.add(entry.key);
		headerEntries_.add(entry);
	    }

	    cookies_ = parseCookies();
	}

	/**
	 * Splits at the first colon only, so "Host: a:80" gives the name HOST and the value "a:80";
	 * the value is trimmed and the name is not.
	 */
	private HeaderEntry parseHeader(String rawHeader) throws RequestException {
	    final int colonIndex = rawHeader.indexOf(":");
	    if (colonIndex == -1) {
		throw new RequestException("invalid header: " + rawHeader);
	    }
	    final String name = rawHeader.substring(0, colonIndex);
	    final String value = rawHeader.substring(colonIndex + 1, rawHeader.length()).trim();
	    return new HeaderEntry(name, value);
	}

	private List<Cookie> parseCookies() throws RequestException {
	    List<Cookie> cookies = new ArrayList<Cookie>();
	    final String cookieHeader = getValue("Cookie");
	    if (cookieHeader == null) return cookies;

	    // Both semicolon and comma separate pairs. The name is trimmed but the value is not, so
	    // "a=1 ;b=2" gives a with value "1 " and b with value "2". A pair without '=' fails the
	    // whole request at construction.
	    final String[] pairs = cookieHeader.split("[;,]");
	    for (String pair: pairs) {
		final int equalIndex = pair.indexOf("=");
		if (equalIndex < 0) {
		    throw new RequestException("invalid cookie format: '" + pair + "'");
		}
		final String cookieName = pair.substring(0, equalIndex).trim();
		final String cookieValue = pair.substring(equalIndex + 1);
		cookies.add(new Cookie(cookieName, cookieValue));
	    }
	    return cookies;
	}
	
	List<String> getRawHeaders() { return rawHeaders_; }

	List<String> getHeaderNames() {
	    List<String> names = new ArrayList<String>();
	    for (HeaderEntry entry: headerEntries_) {
		names.add(entry.key);
	    }
	    return names;
	}

	/**
	 * Upper-cases the requested name to match the stored keys and returns null when the header is
	 * absent.
	 */
	String getValue(String name) {
	    name = name.toUpperCase();
	    String value = null;
	    for (HeaderEntry entry: headerEntries_) {
		if (entry.key.equals(name)) {
		    if (value != null) {
			throw new RuntimeException();
		    }
		    value = entry.value;
		}
	    }
	    return value;
	}

	List<Cookie> getCookies() { return cookies_; }

	/**
	 * Cookie names compare case-sensitively, unlike header names, and an empty list comes back
	 * when none match.
	 */
	List<Cookie> getCookiesNamed(String cookieName) {
	    List<Cookie> matches = new ArrayList<Cookie>();
	    for (Cookie cookie: cookies_) {
		if (cookie.getName().equals(cookieName)) {
		    matches.add(cookie);
		}
	    }
	    return matches;
	}
    }

    /**
     * Holds the scheme word and the user name and password decoded from an Authorization header,
     * together with the request they came from.
     */
    public static class AuthorizationHeader {
	private HttpRequest request_;
	String authorizationTypeName;
	public String userName;
	public String password;

	AuthorizationHeader(
	    HttpRequest request, String authorizationTypeName,
	    String userName, String password
	) {
	    this.request_ = request;
	    this.authorizationTypeName = authorizationTypeName;
	    this.userName = userName;
	    this.password = password;
	}

	public HttpRequest getRequest() { return request_; }

    }

    static class RequestParameters {
	private String rawParameters_;
	private Set<String> keys_ = new LinkedHashSet<String>();
	private Map<String, List<String>> parameters_ = new HashMap<String, List<String>>();

	/**
	 * Picks the source by request type: GET reads only the URL query, and POST reads the query and
	 * then the body.
	 */
	RequestParameters(HttpRequest request) throws RequestException {
	    if (request.getType().equals(Type.GET)) {
		parseUrlParameters(request);
	    }
	    else if (request.getType().equals(Type.POST)) {
		parseBodyParameters(request);
	    }
	    else {
		throw new RequestException("unsupported request type: " + request.getType());
	    }
	}

	/**
	 * Everything after the first question mark is the query, and a URL without one adds no
	 * parameters.
	 */
	private void parseUrlParameters(HttpRequest request) throws RequestException {
	    final String url = request.getRequestedUrl();
	    final int queryIndex = url.indexOf("?");
	    if (queryIndex == -1) return;
	    final String query = url.substring(queryIndex + 1, url.length());
	    addParameters(query);
	}

	/**
	 * Only the first line of the body is parsed, decoded with the platform default charset. URL
	 * parameters are added first, so when a key appears in both, the query's value comes before
	 * the body's in getValues.
	 */
	private void parseBodyParameters(HttpRequest request) throws RequestException {
	    parseUrlParameters(request);

	    byte[] body = request.getRequestBody();
	    BufferedReader reader = null;
	    try {
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body)));
		final String line = reader.readLine();
		if (line != null) addParameters(line);
	    }
	    catch (IOException e) {
		throw new RuntimeException(e);
	    }
	    finally {
		if (reader != null) try { reader.close(); } catch (IOException e) { throw new RuntimeException(e); }
	    }
	}

	private void addParameters(String rawParams) throws RequestException {
	    if (rawParams == null) throw new IllegalArgumentException();

	    // Keeps every parsed source joined by ampersands, so query "a=1" and body "b=2" give raw
	    // parameters "a=1&b=2".
	    rawParameters_ = (rawParameters_ == null)? rawParams: rawParameters_ + "&" + rawParams;
	    for (String pair: rawParams.split("&")) {
		// String.split drops trailing empty strings, so "k=" and "k" both yield one element and
		// get an empty value, while "a=b=c" yields three and is rejected. An empty query, as in
		// "/x?", yields the key "" with the value "".
		String[] kv = pair.split("=");
		if (kv.length == 1) { kv = new String[] { kv[0], "" }; } // for ?key= without '='
		if (kv.length != 2) throw new RequestException("parse error: " + pair);
		// Decoding happens after splitting, so an encoded '&' or '=' inside a key or value does
		// not split it.
		final String key = HttpUtils.urlDecodeUtf8(kv[0]);
		final String value = HttpUtils.urlDecodeUtf8(kv[1]);
		List<String> values = parameters_.get(key);
		if (values == null) values = new ArrayList<String>();
		values.add(value);
		// The linked set keeps keys in first-seen order, and a repeated key appends to its one
		// value list.
		keys_.add(key);
		parameters_.put(key, values);
	    }
	}

	String getRawParameters() { return rawParameters_; }

	Set<String> getKeys() { return Collections.unmodifiableSet(keys_); }

	boolean hasKey(String key) { return keys_.contains(key); }

	/**
	 * Returns null when the key is absent and throws when it has more than one value, so
	 * "?a=1&a=2" fails here but works with getValues.
	 */
	String getValue(String key) throws RequestException {
	    List<String> values = getValues(key);
	    if (values == null) return null;
	    if (values.size() > 1) throw new RequestException("duplicated values found: " + key);
	    return values.get(0);
	}

	List<String> getValues(String key) {
	    // Returns a copy so callers cannot change the stored values, and null rather than an empty
	    // list when the key is absent.
	    return (parameters_.get(key) == null)? null: new ArrayList<String>(parameters_.get(key));
	}
    }

    
    
    /**
     * The order matters: the request line decides the type, the header must be consumed before the
     * body is read, and the body length comes from the parsed header.
     */
    public HttpRequest(HttpConnection connection) throws RequestException {
	try {
	    connection_ = connection;
	    InputStream inputStream = connection_.getSocket().getInputStream();
	    LineReader reader = new LineReader.Stream(inputStream);

	    requestLine_ = reader.readLine();
	    if (requestLine_ == null)
		throw new RequestException("null request.");
	    
	    header_ = new Header(reader);

	    if (getType().equals(Type.GET)) {
		requestBody_ = new byte[0];
	    }
	    else if (getType().equals(Type.POST)) {
		// Reads from the same socket stream after the header lines have been consumed through the
		// line reader.
		requestBody_ = readBody(inputStream);
	    }
	    else {
		throw new RequestException("unsupported request type: " + getType().getName());
	    }
	}
	catch (IOException e) {
	    throw new RequestException(e.getClass().getName() + ":" + e.getMessage());
	}
	catch (IllegalArgumentException e) {
	    throw new RequestException(e.getMessage());
	}
    }
    
    /**
     * Reads one byte at a time until Content-Length bytes are collected. A length of zero gives an
     * empty array, and an early end of stream throws EOFException.
     */
    private byte[] readBody(InputStream inputStream) throws IOException {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	final long contentLength = getContentLength();
	for (long i=0; i<contentLength; i++) {
	    final int b = inputStream.read();
	    if (b < 0) throw new EOFException("request body ends before its content length.");
	    buffer.write(b);
	}
	return buffer.toByteArray();
    }

    public String getContentType() { return getHeader(CONTENT_TYPE_HEADER_ENTRY_NAME); }

    public long getContentLength() {
	final String value = getHeader(CONTENTS_LENGTH_HEADER_ENTRY_NAME);
	if (value == null) {
	    throw new RuntimeException("not supported: contents length header field is not set.");
	}
	return Long.parseLong(value);
    }

    public Type getType() { return Type.fromRequestLine(requestLine_); }

    /**
     * Takes the second space-separated token, so "GET /a?b=1 HTTP/1.1" gives "/a?b=1".
     */
    public String getRequestedUrl() { return requestLine_.split(" ")[1]; }

    /**
     * Expects a scheme, a space and a Base64 token, and decodes the token with the platform
     * default charset. The decoded text is split at its first colon, so "user:pa:ss" gives user
     * "user" and password "pa:ss". Returns null when there is no Authorization header.
     */
    public AuthorizationHeader getAuthorizationHeader() {
	final String authorization = getHeader(AUTHORIZATION_HEADER_ENTRY_NAME);
	if (authorization == null) return null;

	String[] tokens = authorization.split(" ");
	final String typeName = tokens[0];
	String buffer = tokens[1];
	buffer = new String(Base64Decoder.decode(buffer));
	final String userName = buffer.substring(0, buffer.indexOf(":"));
	final String password = buffer.substring(buffer.indexOf(":") + 1, buffer.length());
	return new AuthorizationHeader(this, typeName, userName, password);
    }

    public List<String> getHeaderNames() { return header_.getHeaderNames(); }

    public String getHeader(String key) { return header_.getValue(key); }

    public Cookie[] getCookies() { return header_.getCookies().toArray(new Cookie[0]); }

    public Cookie[] getCookies(String key) { return header_.getCookiesNamed(key).toArray(new Cookie[0]); }

    /**
     * Built on first use and cached. If construction throws, the field stays null and the next
     * call parses again.
     */
    private RequestParameters getParameters() throws RequestException {
	if (parameters_ == null) parameters_ = new RequestParameters(this);
	return parameters_;
    }

    public Set<String> getParameterNames() throws RequestException { return getParameters().getKeys(); }

    public boolean hasParameter(String parameterName) throws RequestException { return getParameters().hasKey(parameterName); }

    public String getParameter(String parameterName) throws RequestException { return getParameters().getValue(parameterName); }

    public List<String> getParameterValues(String parameterName) throws RequestException {
	return getParameters().getValues(parameterName);
    }
    

    /**
     * Each call returns a fresh copy, so a caller's changes never reach the stored body or later
     * readers.
     */
    public byte[] getRequestBody() {
        byte[] copy = new byte[requestBody_.length];
        System.arraycopy(requestBody_, 0, copy, 0, requestBody_.length);
        return copy;
    }

    public InputStream getInputStream() { return new ByteArrayInputStream(getRequestBody()); }

    public InetAddress getClientAddress() { return connection_.getClientAddress(); }

    public HttpConnection getConnection() { return connection_; }

    /**
     * Logs the raw header count through the connection, followed by each raw line.
     */
    public void dumpHeaders() { getConnection().log("header:" + header_.getRawHeaders().size(), header_.getRawHeaders()); }
}
