/*
 * Routes requests to response classes registered under plugin names. register stores each class's
 * no-argument constructor. dispatch builds a fresh response from the first entry whose path
 * matches the URL. url and getPluginName map a class back to its registration. Every access to the
 * list locks on the list.
 */
package tornetix.net.httpd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class RequestDispatcher
{
	/**
	 * Pairs a plugin name with the constructor used to build a new response object for each
	 * matching request.
	 */
	private static class PrototypeContainer
	{
		private String pluginName_;
		private Constructor<? extends HttpResponse> httpResponseObjectConstructor_;

		PrototypeContainer(String pluginName, Class<? extends HttpResponse> prototypeClass)
		{
			pluginName_ = pluginName;

			if (!HttpResponse.class.isAssignableFrom(prototypeClass)) throw new IllegalArgumentException(prototypeClass.getName());

			try {
			// getDeclaredConstructor() finds a no-argument constructor of any visibility, so a
			// class without one fails at registration rather than at dispatch.
			httpResponseObjectConstructor_ = prototypeClass.getDeclaredConstructor();
				}
			catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
				}
		}

		boolean matches(HttpRequest request)
		{
			// Matches the path plus an optional query string. For plugin "status", "/status" and
			// "/status?a=1" match, but "/status/a" does not, because String.matches must cover the
			// whole URL.
			String pattern = getUrlPath() + "(\\?.*)?";
			return request.getRequestedUrl().matches(pattern);
		}

		HttpResponse createResponse(HttpRequest request)
		{
			try {
			return httpResponseObjectConstructor_.newInstance();
				}
			catch (InstantiationException e) {
			throw new RuntimeException(e);
				}
			catch (IllegalAccessException e) {
			throw new RuntimeException(e);
				}
			catch (InvocationTargetException e) {
			throw new RuntimeException(e);
				}
		}

		Class<? extends HttpResponse> getResponseClass()
			{ return httpResponseObjectConstructor_.getDeclaringClass(); }

		String getPluginName()
			{ return pluginName_; }

		String getUrlPath()
			{ return "/" + getPluginName(); }
	}


	private List<PrototypeContainer> responseObjectPrototypes_ = new ArrayList<PrototypeContainer>();

	RequestDispatcher()
		{ return; }

	/**
	 * Entries are tried in registration order, so the first match wins; when nothing matches, a
	 * NotFoundResponse is returned.
	 */
	HttpResponse dispatch(HttpRequest request)
	{
		synchronized(responseObjectPrototypes_) {
		for (PrototypeContainer container : responseObjectPrototypes_) {
			if (!container.matches(request)) continue;
			try {
			return container.createResponse(request);
				}
			catch (Exception e) {
			throw new RuntimeException(e);
				}
			}
		return new NotFoundResponse();
		}
	}

	public void register(String pluginName, Class<? extends HttpResponse> pluginPrototype)
	{
		PrototypeContainer container = new PrototypeContainer(pluginName, pluginPrototype);
		synchronized(responseObjectPrototypes_) {
		responseObjectPrototypes_.add(container);
		}
	}

	public void clear()
	{
		synchronized (responseObjectPrototypes_) {
		responseObjectPrototypes_.clear();
		}
	}

	public HttpUrl url(Class<? extends HttpResponse> pluginClass)
	{
		synchronized(responseObjectPrototypes_) {
		for (PrototypeContainer container : responseObjectPrototypes_) {
			// Compares by class identity, so a subclass of pluginClass is not found; null means
			// the class was never registered.
			if (container.getResponseClass() != pluginClass) continue;
			return new HttpUrl(container.getUrlPath());
			}
		return null;
		}
	}

	public String getPluginName(Class<? extends HttpResponse> pluginClass)
	{
		synchronized(responseObjectPrototypes_) {
		for (PrototypeContainer container : responseObjectPrototypes_) {
			if (container.getResponseClass() != pluginClass) continue;
			return container.getPluginName();
			}
		return null;
		}
	}
}
