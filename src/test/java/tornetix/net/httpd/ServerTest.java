/*
 * End-to-end tests that start a TestServer and check raw HTTP replies and the server log. Small
 * response classes cover echoing parameters, thrown errors, a blocking page, cookies, and XML,
 * JavaScript and streamed contents. Each test registers one of them under a plug-in name and sends
 * requests to it. entered and release are static latches shared by Slow and the concurrency test:
 * Slow signals through the first that it is running, then waits on the second until the test lets
 * it finish.
 */
package tornetix.net.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServerTest {
    public static class Echo extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            PlainText text = new PlainText(UTF8);
            for (String name : getRequest().getParameterNames()) {
                List<String> values = getRequest().getParameterValues(name);
                // A single value prints bare and several print as a list, so a=b&a=c gives a=[b,
                // c].
                text.println(name + "=" + (values.size() == 1 ? getRequest().getParameter(name) : values));
            }
            return text;
        }
    }

    public static class Failing extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            // A ResponseException takes the defined-error path, whose message shows on a 200 page;
            // any other exception becomes a 500 with a stack trace, as errorPages checks.
            if (getRequest().hasParameter("defined")) throw new ResponseException("bad <input>");
            throw new IllegalStateException("boom");
        }
    }

    static final CountDownLatch entered = new CountDownLatch(1);
    static final CountDownLatch release = new CountDownLatch(1);

    public static class Slow extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            entered.countDown();
            try {
                // The wait is capped at ten seconds and its result is ignored, so a timeout still
                // answers slow.
                release.await(10, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            PlainText text = new PlainText(UTF8);
            text.print("slow");
            return text;
        }
    }

    public static class Cookies extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            addCookie(new Cookie("c", "3"));
            addCookie(new Cookie("d", "4", 60));
            PlainText text = new PlainText(UTF8);
            // Prints the number of cookies received and the value of the first one named b, so
            // a=1; b=2 gives 2:2.
            text.print(getRequest().getCookies().length + ":" + getRequest().getCookies("b")[0].getValue());
            return text;
        }
    }

    public static class Contents extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            String kind = getRequest().getParameter("kind");
            if (kind.equals("stream")) {
                return new StreamingContents("application/octet-stream", new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }));
            }
            // Any kind other than stream or js falls through to the XML contents.
            if (kind.equals("js")) {
                JavaScript js = new JavaScript(UTF8);
                js.print("alert(1);");
                return js;
            }
            Xml xml = new Xml(UTF8);
            // Attribute values and element text are escaped when printed, as otherContents checks.
            Xml.Element root = new Xml.Element("root", new Xml.Element.Attribute[] { new Xml.Element.Attribute("a", "x\"y") });
            root.addElement(new Xml.Element("child", "1 < 2 & 3"));
            xml.printElement(root);
            return xml;
        }
    }

    @Test
    public void servesRegisteredResponse() throws Exception {
        TestServer server = TestServer.started("echo", Echo.class);
        String reply = server.get("/echo?x=1");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
        // The length 4 counts x=1 and the newline that println adds.
        assertTrue(reply, reply.contains("Content-Type: text/plain; charset=UTF-8\r\nContent-Length: 4\r\n"));
        // Each reply carries an extra status header, here 2 ok for success.
        assertTrue(reply, reply.contains("\r\nX-Extra-Response-Status: 2 ok\r\n"));
        assertEquals("x=1\n", TestServer.body(reply));
        // The logged version must match the version.httpd resource on the class path.
        String version = new String(getClass().getResourceAsStream("/version.httpd").readAllBytes());
        assertTrue(server.log().contains("http server version: " + version));
        // The access log line is tab-separated and holds the method followed by the request
        // target, query included.
        assertTrue(server.log(), server.log().contains("\tGET\t/echo?x=1"));
    }

    @Test
    public void readsPostedFormWithQuery() throws Exception {
        TestServer server = TestServer.started("echo", Echo.class);
        // Both the query and the form body are read, the query first. + decodes to a space, %26 to
        // & and %3D to =. The repeated a gives two values, and e= gives an empty value.
        String reply = server.post("/echo?q=1", "application/x-www-form-urlencoded", "a=b+c%26d&a=%3D&e=");
        assertEquals("q=1\na=[b c&d, =]\ne=\n", TestServer.body(reply));
        // An empty form body adds no parameters.
        assertEquals("q=1\n", TestServer.body(server.post("/echo?q=1", "application/x-www-form-urlencoded", "")));
    }

    @Test
    public void parameterParseErrorIsDefinedError() throws Exception {
        TestServer server = TestServer.started("echo", Echo.class);
        // A pair with a second = can't be parsed, and the failure is answered as a defined error
        // whose text is parse error: a=b=c.
        String reply = server.get("/echo?a=b=c");
        assertTrue(reply, reply.contains("X-Extra-Response-Status: 4 defined-error"));
        assertTrue(reply, reply.contains("parse error: a=b=c"));
    }

    @Test
    public void unknownAddressIsNotFound() throws Exception {
        TestServer server = TestServer.started("echo", Echo.class);
        String reply = server.get("/nothing-registered");
        // An unregistered path gets the reason phrase not found and a body saying not found.
        assertTrue(reply, reply.startsWith("HTTP/1.1 404 not found\r\n"));
        assertTrue(reply, TestServer.body(reply).contains("not found."));
    }

    @Test
    public void dispatchMatchesWholeNameWithOptionalQuery() throws Exception {
        TestServer server = TestServer.started("foo", Echo.class);
        assertTrue(server.get("/foo").startsWith("HTTP/1.1 200"));
        assertTrue(server.get("/foo?x=1").startsWith("HTTP/1.1 200"));
        // The plug-in name must match the whole path, so a longer name or a deeper path is not
        // found; only a query may follow the name.
        assertTrue(server.get("/foobar").startsWith("HTTP/1.1 404"));
        assertTrue(server.get("/foo/bar").startsWith("HTTP/1.1 404"));
    }

    @Test
    public void errorPages() throws Exception {
        // The fourth Config argument renames the extra status header to X-Status.
        TestServer server = new TestServer(new HttpServer.Config(0, null, null, "X-Status"));
        server.requestDispatcher().register("fail", Failing.class);
        server.start();
        String defined = server.get("/fail?defined");
        // A defined error still answers 200, with defined-error as the reason phrase and status 4
        // in the status header.
        assertTrue(defined, defined.startsWith("HTTP/1.1 200 defined-error\r\n"));
        assertTrue(defined, defined.contains("\r\nX-Status: 4 defined-error\r\n"));
        // The message is form-encoded in the header, so bad <input> becomes bad+%3Cinput%3E, and
        // it is HTML-escaped in the body.
        assertTrue(defined, defined.contains("\r\nX-Extra-Response-Message: bad+%3Cinput%3E\r\n"));
        assertTrue(defined, defined.contains("<body>bad &lt;input&gt;</body>"));

        String unexpected = server.get("/fail");
        // An unexpected exception gives 500 with status 5 unknown-error and its stack trace in the
        // body.
        assertTrue(unexpected, unexpected.startsWith("HTTP/1.1 500 "));
        assertTrue(unexpected, unexpected.contains("\r\nX-Status: 5 unknown-error\r\n"));
        assertTrue(unexpected, unexpected.contains("java.lang.IllegalStateException: boom\n\tat tornetix.net.httpd.ServerTest$Failing"));
    }

    @Test
    public void basicAuthentication() throws Exception {
        // The overridden authenticate accepts only user ann with password se:cret, and a request
        // without the header gets a null AuthorizationHeader.
        TestServer server = new TestServer(new HttpServer.Config(0, "test realm", null, null)) {
            @Override
            protected HttpConnection newConnection(Socket socket) {
                return new HttpConnection(this, socket) {
                    @Override
                    protected boolean authenticate(HttpRequest request) {
                        HttpRequest.AuthorizationHeader header = request.getAuthorizationHeader();
                        return header != null && header.userName.equals("ann") && header.password.equals("se:cret");
                    }
                };
            }
        };
        server.requestDispatcher().register("echo", Echo.class);
        server.start();
        String missing = server.get("/echo?x=1");
        assertTrue(missing, missing.startsWith("HTTP/1.1 401 "));
        assertTrue(missing, missing.contains("\r\nWWW-Authenticate: Basic realm=\"test realm\"\r\n"));
        // ann:secret decodes, but the password differs, so this request is refused too.
        String wrong = server.get("/echo?x=1", "Authorization: Basic " + base64("ann:secret") + "\r\n");
        assertTrue(wrong, wrong.startsWith("HTTP/1.1 401 "));
        // The password contains a colon, so the user name must end at the first colon of
        // ann:se:cret.
        String right = server.get("/echo?x=1", "Authorization: Basic " + base64("ann:se:cret") + "\r\n");
        assertEquals("x=1\n", TestServer.body(right));
    }

    /**
     * Uses the platform default charset, which is enough for these ASCII credentials.
     */
    private static String base64(String text) { return Base64.getEncoder().encodeToString(text.getBytes()); }

    @Test
    public void refusesIdenticalRequestInProgress() throws Exception {
        TestServer server = TestServer.started("slow", Slow.class);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The first request runs on another thread and blocks in Slow until release is counted
            // down.
            Future<String> first = executor.submit(() -> server.get("/slow"));
            // Waiting for entered makes sure the first request is inside getContents before the
            // second one is sent.
            assertTrue(entered.await(10, TimeUnit.SECONDS));
            String second = server.get("/slow");
            // The same request sent while the first is still running is refused with 503 instead
            // of being processed again.
            assertTrue(second, second.startsWith("HTTP/1.1 503 service unavailable: identical request is in processing\r\n"));
            release.countDown();
            assertEquals("slow", TestServer.body(first.get(10, TimeUnit.SECONDS)));
        }
        finally {
            // Counting down again frees Slow if an assertion failed before release; counting down
            // a latch that is already at zero does nothing.
            release.countDown();
            executor.shutdown();
        }
    }

    @Test
    public void cookies() throws Exception {
        TestServer server = TestServer.started("cookies", Cookies.class);
        String reply = server.get("/cookies", "Cookie: a=1; b=2\r\n");
        assertEquals("2:2", TestServer.body(reply));
        // Each added cookie becomes its own Set-Cookie line, in the order it was added.
        assertTrue(reply, reply.contains("\r\nSet-Cookie: c=3\r\nSet-Cookie: d=4; Max-Age=60\r\n"));
    }

    @Test
    public void badRequestsGetNoReply() throws Exception {
        TestServer server = TestServer.started("echo", Echo.class);
        // Host and host count as duplicates, so header names are compared without case. Each bad
        // request here ends with no reply and a log line.
        assertEquals("", server.get("/echo", "Host: a\r\n", "host: b\r\n"));
        assertEquals("", server.get("/echo", "no colon\r\n"));
        // A cookie pair without = is rejected as an invalid cookie format.
        assertEquals("", server.get("/echo", "Cookie: a=1; b\r\n"));
        // PUT is not a method the server handles, so it is logged as an unknown request type.
        assertEquals("", server.request("PUT /echo HTTP/1.1\r\n\r\n"));
        // The body has 3 bytes but Content-Length claims 9, so reading it reaches the end of the
        // stream first.
        assertEquals("", server.request("POST /echo HTTP/1.1\r\nContent-Length: 9\r\n\r\na=1"));
        String log = server.log();
        assertTrue(log, log.contains("request error: duplicated entires found: HOST"));
        assertTrue(log, log.contains("request error: invalid header: no colon"));
        assertTrue(log, log.contains("request error: invalid cookie format: ' b'"));
        assertTrue(log, log.contains("unknown request type: PUT /echo HTTP/1.1"));
        assertTrue(log, log.contains("request error: java.io.EOFException:request body ends before its content length."));
    }

    @Test
    public void keepsAcceptingAfterAcceptFailure() throws Exception {
        TestServer server = new TestServer(new HttpServer.Config(0));
        // Set before start so that one accept fails first; the request that follows still
        // succeeds, which shows the server keeps accepting after a failure.
        server.acceptFailures = 1;
        server.requestDispatcher().register("echo", Echo.class);
        server.start();
        assertEquals("x=1\n", TestServer.body(server.get("/echo?x=1")));
    }

    @Test
    public void otherContents() throws Exception {
        TestServer server = TestServer.started("contents", Contents.class);
        String xml = server.get("/contents?kind=xml");
        assertTrue(xml, xml.contains("Content-Type: text/xml; charset=UTF-8\r\n"));
        // The XML declaration names the encoding, and each element goes on its own line. The quote
        // in the attribute and the < and & in the text are escaped.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root a=\"x&quot;y\">\n<child>1 &lt; 2 &amp; 3</child>\n</root>\n",
                TestServer.body(xml));
        String js = server.get("/contents?kind=js");
        // Content-Length 9 is the byte count of alert(1);.
        assertTrue(js, js.contains("Content-Type: text/javascript; charset=UTF-8\r\nContent-Length: 9\r\n"));
        assertEquals("alert(1);", TestServer.body(js));
        String stream = server.get("/contents?kind=stream");
        // Streamed contents are followed by Connection: close, where text contents get a
        // Content-Length.
        assertTrue(stream, stream.contains("Content-Type: application/octet-stream\r\nConnection: close\r\n"));
        // The three raw bytes come back unchanged.
        assertEquals("\1\2\3", TestServer.body(stream));
    }
}
