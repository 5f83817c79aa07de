/*
 * Runs a one-page server whose page creates, reads or drops a session through a shared static
 * store, and checks over real sockets that the cookie issued on creation leads back to the same
 * session object. It also checks that the cookie still works when another cookie comes before it.
 * Dropping or expiring the session must yield no session and a Set-Cookie with Max-Age=0. The page
 * reads the static store on every request, so each test assigns it before the first request.
 */
package tornetix.net.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SessionStoreTest {
    /**
     * Each new session is built with the current validPeriod, so a test can change the period
     * between requests; it is 60000 unless changed.
     */
    static class Store extends SessionStore<Session> {
        long validPeriod = 60000;
        Store(HttpServer httpd) { super(httpd); }
        @Override
        protected Session newSession(HttpResponse response) { return new Session(validPeriod); }
    }

    /**
     * The page is registered by class rather than as an instance, so this static field is how it
     * reaches the store; each test replaces it.
     */
    static Store store;

    // "new" starts a session, "drop" invalidates it; the page names the session it found
    public static class Page extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            String action = getRequest().getParameter("do");
            PlainText text = new PlainText(UTF8);
            // The creating reply's body is the reference value, so getSession is expected to
            // return the new session within the same request.
            if ("new".equals(action)) store.setNewSession(this);
            else if ("drop".equals(action)) store.invalidateSession(this);
            Session session = store.getSession(this);
            // The identity hash identifies the session object, so equal bodies across requests
            // mean the same object was found.
            text.print(session == null ? "none" : Integer.toString(System.identityHashCode(session)));
            return text;
        }
    }

    /**
     * Captures a 32-char lowercase hex session id; the CRLFs on both sides require the header line
     * to hold nothing after the id.
     */
    private static final Pattern SET_COOKIE = Pattern.compile("\r\nSet-Cookie: session-id=([0-9a-f]{32})\r\n");

    @Test
    public void sessionLifecycle() throws Exception {
        TestServer server = TestServer.started("page", Page.class);
        store = new Store(server);
        String created = server.get("/page?do=new");
        Matcher matcher = SET_COOKIE.matcher(created);
        assertTrue(created, matcher.find());
        String id = matcher.group(1);
        String session = TestServer.body(created);

        assertEquals(session, TestServer.body(server.get("/page", "Cookie: session-id=" + id + "\r\n")));
        // A preceding cookie in the same header must not hide the session id.
        assertEquals(session, TestServer.body(server.get("/page", "Cookie: a=1; session-id=" + id + "\r\n")));

        String dropped = server.get("/page?do=drop", "Cookie: session-id=" + id + "\r\n");
        // Dropping must tell the client to delete the cookie with Max-Age=0 and leave no session
        // for that id.
        assertTrue(dropped, dropped.contains("\r\nSet-Cookie: session-id=" + id + "; Max-Age=0\r\n"));
        assertEquals("none", TestServer.body(server.get("/page", "Cookie: session-id=" + id + "\r\n")));
    }

    @Test
    public void expiredSessionIsRemoved() throws Exception {
        TestServer server = TestServer.started("page", Page.class);
        store = new Store(server);
        // A zero period plus the 20 ms sleep makes the session stale by the next request, which
        // should remove it, expire the cookie and log its id.
        store.validPeriod = 0;
        Matcher matcher = SET_COOKIE.matcher(server.get("/page?do=new"));
        assertTrue(matcher.find());
        Thread.sleep(20);
        String expired = server.get("/page", "Cookie: session-id=" + matcher.group(1) + "\r\n");
        assertEquals("none", TestServer.body(expired));
        assertTrue(expired, expired.contains("Set-Cookie: session-id=" + matcher.group(1) + "; Max-Age=0\r\n"));
        assertTrue(server.log(), server.log().contains("session expired:" + matcher.group(1)));
    }
}
