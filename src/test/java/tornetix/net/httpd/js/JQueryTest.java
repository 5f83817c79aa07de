/*
 * Checks the text produced by the jQuery helper classes. This covers nested script builders
 * rendered as one line of JavaScript and string literal escaping in either quote style. It also
 * covers script and stylesheet tags whose paths come from a properties XML file read during
 * initialize, and the markup and click handler from both ajax form builders. Every assertion
 * compares whole strings or fixed fragments, so any change in quoting, ordering or separators
 * fails.
 */
package tornetix.net.httpd.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tornetix.logger.Logger;
import tornetix.net.httpd.Html;
import tornetix.net.httpd.HtmlButton;
import tornetix.net.httpd.HtmlDiv;
import tornetix.net.httpd.HtmlForm;
import tornetix.net.httpd.HttpResponse;
import tornetix.net.httpd.HttpServer;
import tornetix.net.httpd.HttpUrl;

public class JQueryTest {
    @Test
    public void buildsScripts() {
        // The expected text puts keys and array strings in double quotes, the value it's in single
        // quotes with its apostrophe escaped, and 2.5 as a bare number.
        Json json = JQuery.json().kv("s", "it's").kv("n", new NumeralLiteral(2.5))
                .kv("a", new Json.Array(new NumeralLiteral(1)).add(new StringLiteral("x")).addStr("y"));
        // Going by the expected text, defFunc with only a body gives an anonymous function, a name
        // gives a named one, and ajaxCallback gives an empty function(data).
        Script script = JQuery.ready(JQuery.defFunc(
                JQuery.onChange(JQuery.cls("c"), JQuery.defFunc("f", JQuery.alert("hi"))),
                JQuery.load(JQuery.id("d"), new HttpUrl("/p").addQueryParam("q", "1"), JQuery.ajaxCallback()),
                JQuery.callFunc(FuncDef.ALERT, json)));
        assertEquals("$(document).ready(function(){"
                + "$('.c').change(function f(){alert('hi');});"
                + "$('#d').load('/p?q=1',function(data){});"
                + "alert({\"s\":'it\\'s',\"n\":2.5,\"a\":[1,\"x\",\"y\"]});});",
                JQuery.toScript(script));
    }

    @Test
    public void stringLiteralEscapesAnyText() {
        // Inside single quotes, backslash, single quote, newline and CR are escaped while the
        // double quote passes through; with DOUBLE, the two quote characters swap roles.
        assertEquals("'a\\\\b\\'c\"d\\ne\\r'", new StringLiteral("a\\b'c\"d\ne\r").toScript());
        assertEquals("\"'\\\"\"", new StringLiteral(StringLiteral.QuoteType.DOUBLE, "'\"").toScript());
        HtmlDiv div = new HtmlDiv();
        div.addStr("<td\nclass='x'>");
        // Markup placed into a script is escaped the same way, so the newline and quotes in the
        // added text stay inside the JavaScript string.
        assertEquals("$('#r').html('<div><td\\nclass=\\'x\\'></div>');", JQuery.toScript(JQuery.html(JQuery.id("r"), div)));
    }

    @Test
    public void includesConfiguredFiles() throws Exception {
        // The file is written to the working directory for initialize to read, and the finally
        // block deletes it even if initialize throws.
        File config = new File("jquery-cfg.xml");
        Files.writeString(config.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
                + "<entry key=\"jquery.js\">/j.js</entry>\n<entry key=\"jquery-ui.js\">/ui.js</entry>\n"
                + "<entry key=\"jquery-ui.css\">/ui.css</entry>\n</properties>\n");
        try {
            JQuery.initialize(new HttpServer(0, new Logger(System.out)));
        }
        finally {
            config.delete();
        }
        // The includes run after the file is deleted, so their paths must have been loaded during
        // initialize.
        Html html = new Html(HttpResponse.UTF8);
        JQuery.includeJQueryJs(html);
        JQuery.includeJQueryUiJs(html);
        JQuery.includeJQueryUiCss(html);
        // Each include appends one tag to the head, in call order.
        assertEquals("<head><script type=\"text/javascript\" src=\"/j.js\"></script>"
                + "<script type=\"text/javascript\" src=\"/ui.js\"></script>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"/ui.css\" /></head>", html.head().getTagString());
    }

    @Test
    public void buildsAjaxForm() {
        // The constructor arguments become the wrapping div id f, the result element id r, the
        // button id b and the button label Send.
        HtmlDiv form = new AjaxFormBuilder("f", "r", "b", "Send", new HttpUrl("/login"))
                .addTextField("user", "User", "ann")
                .addPasswordField("pw", "Password", "")
                .addSelection("lang", "Language", new HtmlForm.Selection.Option("en", "English"))
                .build();
        // Clicking the button sends each field's current value, looked up by id, and puts the
        // returned HTML into the result element.
        String script = "<script type=\"text/javascript\">$('#b').click(function(){$.ajax({\"dataType\":'html',\"url\":'/login',"
                + "\"data\":{\"user\":$('#user').val(),\"pw\":$('#pw').val(),\"lang\":$('#lang').val()}})"
                + ".done(function(data){$('#r').html(data);});});</script>";
        String text = form.getTagString();
        assertTrue(text, text.startsWith("<div id=\"f\"><table border='0'><tr><th>User</th><td>"
                + "<input type=\"text\" name=\"user\" value=\"ann\" id=\"user\" /></td></tr>"));
        assertTrue(text, text.contains("<select id=\"lang\" name=\"lang\"><option value=\"en\">English</option></select>"));
        assertTrue(text, text.endsWith("</table><button id=\"b\">Send</button>" + script + "</div>"));

        HtmlDiv formDiv = new HtmlDiv();
        // This builder emits a label and br per field instead of a table row, and addParam values
        // come before the field values in the data object.
        AjaxFormBuilder2 builder = new AjaxFormBuilder2().addTextField("user", "User", "ann");
        builder.addParam("k", "v");
        builder.build(formDiv, (HtmlDiv) new HtmlDiv().id("r"), (HtmlButton) new HtmlButton().id("b").addStr("Send"), new HttpUrl("/login"));
        // The expected script is the first one with k added first and the pw and lang entries
        // removed, since this form has only the user field.
        assertEquals("<div><label for=\"user\">User</label><input type=\"text\" name=\"user\" value=\"ann\" id=\"user\" /><br>"
                + "<button id=\"b\">Send</button>" + script.replace("{\"user\"", "{\"k\":'v',\"user\"")
                        .replace(",\"pw\":$('#pw').val(),\"lang\":$('#lang').val()", "") + "</div>",
                formDiv.getTagString());
    }
}
