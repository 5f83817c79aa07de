/*
 * Builds a URL string from a path, an ordered list of query parameters and an optional fragment,
 * using chainable add methods. urlStr joins these as path?f1=v1&f2=v2#fragment, passing each
 * field, value and the fragment through urlEncodeUtf8 and leaving out the query or fragment part
 * when it is empty.
 */
package tornetix.net.httpd;

import java.util.ArrayList;
import java.util.List;

public class HttpUrl {
    public static class QueryParam {
	public final String field;
	public final String value;
	public QueryParam(String field, String value) {
	    this.field = field;
	    this.value = value;
	}
    }

    private String path_;
    private List<QueryParam> queryParams_ = new ArrayList<QueryParam>();
    private String fragment_; // not-URLEncode
    
    public HttpUrl() { }
    public HttpUrl(String path) { path_ = path; }

    public synchronized HttpUrl addQueryParam(QueryParam param) {
	queryParams_.add(param);
	return this;
    }

    public HttpUrl addQueryParam(String field, String value) {
	addQueryParam(new HttpUrl.QueryParam(field, value));
	return this;
    }
    
    public synchronized HttpUrl fragmentPart(String fragment) {
	fragment_ = fragment;
	return this;
    }

    public synchronized String urlStr() {
	final String query = queryStr();
	return path()
	    + ((query == null || query.isEmpty())? "": "?" + query)
	    + ((fragment_ == null || fragment_.isEmpty())? "": ("#" + HttpUtils.urlEncodeUtf8(fragment_)));
    }

    public String path() { return path_; }

    public synchronized String queryStr() {
	// Returns null rather than an empty string when no parameters were added; duplicate fields are
	// kept in the order they were added.
	if (queryParams_.size() == 0) return null;
	StringBuffer buffer = new StringBuffer();
	for (QueryParam param: queryParams_) {
	    if (buffer.length() > 0) buffer.append("&");
	    buffer.append(HttpUtils.urlEncodeUtf8(param.field));
	    buffer.append("=");
	    buffer.append(HttpUtils.urlEncodeUtf8(param.value));
	}
	return buffer.toString();
    }

    /**
     * Returns the live list, so a caller's changes alter later query strings.
     */
    public synchronized List<QueryParam> queryParams() { return queryParams_; }
}
