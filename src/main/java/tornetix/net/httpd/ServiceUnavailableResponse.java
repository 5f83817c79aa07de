/*
 * The response for status 503. Its message is the status message and also, with a trailing period,
 * the title and text of a UTF-8 HTML page.
 */
package tornetix.net.httpd;

import java.net.HttpURLConnection;

class ServiceUnavailableResponse extends HttpResponse
{
	private String message_;

	ServiceUnavailableResponse()
		{ this("service unavailable"); }

	ServiceUnavailableResponse(String message)
	{
		message_ = message;

		setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE);
		setResponseMessage(message_);
	}

	@Override
	public Html getContents()
	{
		Html html = new Html(UTF8);
		html.setTitle(message_ + ".");
		html.print(message_ + ".");
		return html;
	}
}
