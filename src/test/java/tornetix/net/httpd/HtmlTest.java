/*
 * Unit tests that build pages, tags, tables, form entries and URLs and compare the exact markup or
 * URL text produced. Page is a response with no contents; its only use is to let a server register
 * and look up a page class. text reads a contents object's stream back as UTF-8.
 */
package tornetix.net.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class HtmlTest {
    public static class Page extends HttpResponse {
        @Override
        public HttpResponseContents getContents() { return null; }
    }

    static String text(HttpResponseContents contents) throws Exception {
        return new String(contents.getContentStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void buildsPage() throws Exception {
        Html html = new Html(HttpResponse.UTF8);
        html.setTitle("a < b");
        html.head().addElem(new SingleHtmlTag("meta").addAttr("charset", "UTF-8"));
        html.print("<p>body</p>");
        // The Content-Type joins the MIME type with the charset of the encoding given to Html.
        assertEquals("text/html; charset=UTF-8", html.getContentType());
        // The title is escaped. The meta tag added later still goes into the head after the title.
        // Printed body text is written without escaping.
        assertEquals("<html><head><title>a &lt; b</title><meta charset=\"UTF-8\" /></head><body><p>body</p></body></html>", text(html));
    }

    @Test
    public void tagAttributesAreEscapedAndSingleOnesReplaced() {
        HtmlTag tag = new HtmlDiv().id("x").cls("a").setAttr("title", "\"<&'>").id("y").addAttr("hidden");
        // The second id replaces the first and is rendered last, after class and title. addAttr
        // with no value gives the bare attribute hidden.
        assertEquals("<div class=\"a\" title=\"&quot;&lt;&amp;&apos;&gt;\" id=\"y\" hidden></div>", tag.getTagString());
    }

    @Test
    public void buildsTable() {
        HtmlTable table = new HtmlTable("a", "b");
        table.setBorder(1);
        table.setHorizontalAlignment(HtmlTable.HorizontalAlignment.CENTER);
        // Rows take the two background colours in turn, starting with the first, written as
        // #rrggbb.
        table.setCyclicBackgroundColors(new Color(0x0a0b0c), Color.WHITE);
        HtmlTable.Row first = table.addRow("1", "x");
        first.getCell(1).setNowrap(true);
        first.getCell(1).setVerticalAlignment(HtmlTable.VerticalAlignment.TOP);
        // resetCell(0) removes the second row's first cell, so the cell above it spans both rows
        // with rowspan="2".
        table.addRow("2", "y").resetCell(0);
        // By default a null cell value renders as an empty td.
        table.addRow("3", null);
        assertEquals("<table border=\"1\"><th>a</th><th>b</th>"
                + "<tr align=\"center\" bgcolor=\"#0a0b0c\"><td rowspan=\"2\">1</td><td valign=\"top\" nowrap>x</td></tr>"
                + "<tr align=\"center\" bgcolor=\"#ffffff\"><td>y</td></tr>"
                + "<tr align=\"center\" bgcolor=\"#0a0b0c\"><td>3</td><td></td></tr></table>", table.getTagString());
        // After the mode changes, the same null cell renders as the text null, and setNowrap on
        // the table now marks that cell nowrap.
        table.setCellRenderingMode(HtmlTable.CELL_RENDERING_MODE_NULL_VALUE_AS_NULL);
        table.setNowrap(true);
        assertEquals("<td nowrap>null</td>", String.join("", table.getRow(2).getCell(1).getTagLines()));
    }

    @Test
    public void buildsFormEntries() {
        HtmlForm.Selection selection = new HtmlForm.Selection("s");
        selection.addElem(new HtmlForm.Selection.Option("1", "one & two"));
        assertEquals("<select id=\"s\" name=\"s\"><option value=\"1\">one &amp; two</option></select>", selection.getTagString());
        HtmlTable table = new HtmlTable(1);
        // A table built from a column count has no header row.
        table.addRow().getCell(0).setFormEntry(new HtmlForm.InputTag.Password("pw", "p\"w"));
        assertEquals("<table><tr><td><input type=\"password\" name=\"pw\" value=\"p&quot;w\" /></td></tr></table>", table.getTagString());
        assertEquals("<input type=\"text\" name=\"t\" value=\"\" />", new HtmlForm.InputTag.Text("t", "").getTagString());
    }

    @Test
    public void buildsAndResolvesUrls() throws Exception {
        HttpUrl url = new HttpUrl("/p").addQueryParam("a b", "c&d").addQueryParam("e", "f").fragmentPart("top part");
        // Names, values and the fragment are form-encoded, so a space becomes + and & becomes %26.
        assertEquals("/p?a+b=c%26d&e=f#top+part", url.urlStr());
        HttpServer server = new TestServer(new HttpServer.Config(0));
        server.requestDispatcher().register("page", Page.class);
        // The URL of a registered class is a slash followed by its plug-in name, and an
        // unregistered class gives null.
        assertEquals("/page", server.url(Page.class).urlStr());
        assertEquals("page", server.requestDispatcher().getPluginName(Page.class));
        assertNull(server.url(NotFoundResponse.class));
    }
}
