package tornetix.net.httpd;

class AccessDeniedResponse extends HttpResponse
{
	/**
	 * The realm is named in the WWW-Authenticate header, so the browser asks for Basic
	 * credentials.
	 */
	AccessDeniedResponse(String realm)
	{
		setResponseCode(RESPONSE_CODE_UNAUTHORIZED);
		setResponseMessage("unauthorized");
		addHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
	}

	@Override
	public Html getContents()
	{
		Html html = new Html(UTF8);
		html.setTitle("unauthorized");
		html.print("unauthorized.");
		return html;
	}
}
