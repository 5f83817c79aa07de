package tornetix.net.httpd;

/**
 * Returned by RequestDispatcher when no registered plugin matches the requested URL.
 */
class NotFoundResponse extends HttpResponse
{
	NotFoundResponse()
	{
		setResponseCode(404);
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
