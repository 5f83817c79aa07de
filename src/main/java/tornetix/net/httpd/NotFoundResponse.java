/*
 * The response used when no handler matches: status 404 with the message "not found", and a small
 * UTF-8 HTML page saying so.
 */
package tornetix.net.httpd;

import java.net.HttpURLConnection;

class NotFoundResponse extends HttpResponse
{
	NotFoundResponse()
	{
		setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
		setResponseMessage("not found");
	}

	@Override
	public Html getContents()
	{
		Html html = new Html(UTF8);
		html.setTitle("not found");
		html.print("not found.");
		return html;
	}
}
