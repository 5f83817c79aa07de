/*
 * Runs an HTTP server whose page class Hello greets the name request parameter and lists every
 * request parameter with its values in a table. The server finds that page through the plug-in
 * config file and writes its log to standard output.
 */
import java.io.File;

import tornetix.logger.Logger;
import tornetix.net.httpd.HttpException;
import tornetix.net.httpd.HttpResponse;
import tornetix.net.httpd.HttpResponseContents;
import tornetix.net.httpd.HttpServer;
import tornetix.net.httpd.Html;
import tornetix.net.httpd.HtmlTable;
import tornetix.net.httpd.Xml;

/**
 * Starts a server on the port given as the first argument. Its pages are named in
 * example/plugins.cfg, read from the working directory.
 */
public class HelloServer
{
	public static class Hello extends HttpResponse
	{
		@Override
		public HttpResponseContents getContents()
			throws HttpException
		{
			String name = getRequest().getParameter("name");
			Html html = new Html(UTF8);
			html.setTitle("hello");
			// Escaping makes a name such as <b> show as text rather than markup, and a request
			// without name greets world.
			html.println("<p>hello, " + Xml.escape(name == null ? "world" : name) + ".</p>");
			HtmlTable table = new HtmlTable("parameter", "value");
			// Each parameter name gives one row with all its values joined by commas, so ?a=1&a=2
			// gives the row a | 1, 2.
			for (String key : getRequest().getParameterNames())
				table.addRow(Xml.escape(key), Xml.escape(String.join(", ", getRequest().getParameterValues(key))));
			html.println(table.getTagString());
			return html;
		}
	}

	public static void main(String[] args)
		throws Exception
	{
		HttpServer.Config config = new HttpServer.Config(
			Integer.parseInt(args[0]), "example", new File("example/plugins.cfg"), null);
		new HttpServer(config, new Logger(System.out)).start();
	}
}
