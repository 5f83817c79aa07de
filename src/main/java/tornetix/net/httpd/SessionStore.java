/*
 * Keeps sessions under random ids carried in one cookie. setNewSession creates a session through
 * the subclass's newSession and sets the cookie. getSession resolves the cookie to a live session
 * and refreshes its last access. invalidateSession removes the session and overwrites the cookie.
 * Each store starts a daemon thread that sweeps out expired sessions every ten minutes. The map is
 * guarded by locking on itself.
 */
package tornetix.net.httpd;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import tornetix.misc.BinaryStringUtils;
import tornetix.misc.Md5;

public abstract class SessionStore<T extends Session>
{
	// unpredictable input for session ids
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer httpd_;
	private final String cookieName_;
	private final Map<String, T> sessions_ = new HashMap<String, T>();

	public SessionStore(final HttpServer httpd, String cookieName)
	{
		httpd_ = httpd;
		cookieName_ = cookieName;

		// The sweep iterates over a copy of the key set, so removing entries does not break the
		// loop. Any Throwable is logged and the loop keeps running.
		Thread observer = new Thread() {
		public void run() {
		while (true) {
			try {
			final long checkPeriod = 10 * 60 * 1000;
			Thread.sleep(checkPeriod);

			synchronized (sessions_) {
			for (String sessionId : new HashSet<String>(sessions_.keySet())) {
				T session = sessions_.get(sessionId);
				if (!session.isExpired()) continue;
				sessions_.remove(sessionId);
				httpd_.log("-session:" + sessionId);
				}
			}
			}
			catch (Throwable t) {
			httpd_.log(t);
			}
		}
		}};
		observer.setDaemon(true);
		observer.start();
	}

	public SessionStore(HttpServer httpd)
		{ this(httpd, "session-id"); }

	public T getSession(HttpResponse response)
		throws HttpException
	{
		// A session already set on this response, for example by setNewSession, is returned
		// without consulting the cookie.
		if (response.getSession() != null)
		return (T) response.getSession();

		HttpRequest request = response.getRequest();

		Cookie[] cookies = request.getCookies(cookieName_);
		if (cookies.length == 0) return null;
		// More than one cookie with this name is treated as a bad request, and the request headers
		// are dumped to the log.
		if (cookies.length != 1) {
		request.getConnection().log("invalid session cookies: " + cookies.length);
		request.dumpHeaders();
		throw new HttpRequest.RequestException("session error: " + cookies.length);
			}

		String sessionId = cookies[0].getValue();
		synchronized (sessions_) {
		T session = sessions_.get(sessionId);
		if (session == null) return null;

		// An expired session found before the sweep reaches it is removed here at once.
		if (session.isExpired()) {
		request.getConnection().log("session expired:" + sessionId);
		removeSession(response, session);
		return null;
			}

		session.updateLastAccess();
		return session;
		}
	}

	public T setNewSession(HttpResponse response)
		throws HttpException
	{
		if (getSession(response) != null) throw new IllegalStateException();

		T session = newSession(response);

		String sessionId;
		synchronized (sessions_) {
		// Id generation and insertion share one lock, so no other thread can take the same id in
		// between.
		sessionId = generateSessionId(session);
		if (sessions_.containsKey(sessionId)) throw new IllegalStateException();
		sessions_.put(sessionId, session);
			}

		response.setSession(session);
		response.addCookie(new Cookie(cookieName_, sessionId));
		response.getRequest().getConnection().log("+session:" + sessionId);
		return session;
	}

	protected abstract T newSession(HttpResponse response)
		throws HttpException;

	protected String generateSessionId(T session)
	{
		int attempt = 0;
		while (true) {
		// Mixes the session's string, the current nanosecond time, the attempt number and two
		// random longs, then hashes them with MD5 and writes the digest as hex.
		String id = session.toString() + "." + Long.toString(System.nanoTime()) + "." + Integer.toString(attempt)
			+ "." + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		id = BinaryStringUtils.getHexExpression(Md5.hash(id.getBytes()));
		if (!sessions_.containsKey(id)) return id;
		}
	}

	public void invalidateSession(HttpResponse response)
		throws HttpException
	{
		T session = getSession(response);
		removeSession(response, session);
	}

	private void removeSession(HttpResponse response, T session)
		throws HttpException
	{
		String sessionId;
		synchronized (sessions_) {
		sessionId = findSessionId(session);
		sessions_.remove(sessionId);
		}

		response.addCookie(new Cookie(cookieName_, sessionId, 0));
		response.getRequest().getConnection().log("-session:" + sessionId);
	}

	/**
	 * Reverse lookup by identity with a linear scan over the map; returns null when the session is
	 * not stored.
	 */
	private String findSessionId(Session session)
	{
		synchronized (sessions_) {
		for (String key : sessions_.keySet())
		if (sessions_.get(key) == session)
		return key;
		return null;
		}
	}
}
