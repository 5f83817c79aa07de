/*
 * Runs a socket-based HTTP server. The constructor logs the version text read from the
 * /version.httpd resource, creates the plugin config only when a plugin config file is given, then
 * creates the request dispatcher and initializes JQuery support. start binds the port on the
 * caller's thread and then hands each accepted socket to a new connection from a background thread
 * that loops without end. Logging goes through synchronized methods, and the per-connection ones
 * prefix the connection id.
 */
package tornetix.net.httpd;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import tornetix.io.IoUtils;
import tornetix.logger.Logger;
import tornetix.net.httpd.js.JQuery;

public class HttpServer {
    public static class Config {
        public final int port;
	public final String defaultAuthenticationRealm;
	public final File pluginFile;
	public final File pluginConfigFile;
	public final String extraResponseStatusHeaderFieldName;

	public Config(int port) { this(port, null, null, null, null); }
	/**
	 * Passes pluginConfigFile through and leaves pluginFile null; the full constructor takes the
	 * plugin config file before the plugin file.
	 */
	public Config(
	    int port, String defaultAuthenticationRealm, File pluginConfigFile,
	    String extraResponseStatusHeaderFieldName
	) { this(port, defaultAuthenticationRealm, pluginConfigFile, null, extraResponseStatusHeaderFieldName); }
        public Config(
	    int port, String defaultAuthenticationRealm,
	    File pluginConfigFile, File pluginFile,
	    String extraResponseStatusHeaderFieldName
	) {
            this.port = port;
	    this.defaultAuthenticationRealm = defaultAuthenticationRealm;
	    this.pluginConfigFile = pluginConfigFile;
	    this.pluginFile = pluginFile;
	    this.extraResponseStatusHeaderFieldName = extraResponseStatusHeaderFieldName;
        }
    }
    
    private Config config_;
    private Logger logger_;
    private final HttpPluginsConfig pluginsConfig_;
    private final RequestDispatcher requestDispatcher_;


    public HttpServer(int port, Logger logger) { this(new Config(port), logger); }
    public HttpServer(Config config, Logger logger) {
	config_ = config;
	logger_ = logger;
	
	try {
	    // A read failure logs the stack trace and stops construction with a RuntimeException.
	    final String version = new String(IoUtils.getStreamData(getClass().getResourceAsStream("/version.httpd")));
	    logger_.log("http server version: " + version);
	}
	catch (IOException e) {
	    logger_.printStackTrace(e);
	    throw new RuntimeException(e);
	}

	pluginsConfig_ = (config_.pluginConfigFile == null)? null: new HttpPluginsConfig(this);
	requestDispatcher_ = new RequestDispatcher();
	JQuery.initialize(this);
    }

    public void start() throws IOException {
        // Bound before the thread starts, so a port already in use reaches the caller as an
        // IOException.
        final ServerSocket serverSocket = createServerSocket(config_.port);
        logger_.log("http server started. port:" + config_.port);

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    Socket socket;
                    try {
                        // An accept failure is printed and the loop tries again, since the loop
                        // never exits.
                        socket = serverSocket.accept();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {
                        // startProcessing is called on the accept thread, and a RuntimeException
                        // from one connection is printed so the loop keeps accepting.
                        newConnection(socket).startProcessing();
                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Overridable hook, like newConnection, so a subclass can supply its own socket or connection
     * type.
     */
    protected ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    protected HttpConnection newConnection(Socket socket) {
        return new HttpConnection(this, socket);
    }

    public Logger getLogger() { return logger_; }

    public Config getConfig() { return config_; }

    public HttpPluginsConfig getPluginsConfig() { return pluginsConfig_; }

    public RequestDispatcher requestDispatcher() { return requestDispatcher_; }

    public HttpUrl url(Class<? extends HttpResponse> klass) { return requestDispatcher().url(klass); }

    public synchronized void log(String message) { logger_.log(message); }

    public synchronized void log(HttpConnection connection, String message) {
        // Prefixes the connection id in brackets, so id 7 and "GET /" are logged as "[7]GET /".
        log("[" + connection.getConnectionId() + "]" + message);
    }

    public synchronized void log(HttpConnection connection, String message, List<String> extraMessages) {
        log(connection, message);
        // The extra lines are logged without the connection prefix.
        for (String extraMessage: extraMessages) log(extraMessage);
    }

    public synchronized void log(Throwable t) { logger_.printStackTrace(t); }

    public synchronized void log(HttpConnection connection, Throwable t, boolean printStackTrace) {
        log(connection, t.getClass().getName() + "\t" + t.getMessage());
        if (printStackTrace) logger_.printStackTrace(t);
    }
}
