/*
 * Runs an HttpServer on a free loopback port, keeps its logger output in memory, and sends each
 * request over a fresh raw socket. started registers one response class under a name and starts
 * the server. request reads the port from the socket stored by createServerSocket, so it fails if
 * that method has not run yet. The accept override makes the next acceptFailures accept calls
 * throw before real connections are taken.
 */
package tornetix.net.httpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import tornetix.logger.Logger;

/**
 * A server on a free loopback port whose log is kept in memory, and a raw socket client for it.
 */
class TestServer extends HttpServer {
    private final ByteArrayOutputStream log_;
    private ServerSocket serverSocket_;
    /**
     * Each accept call decrements this, so after the failures are used up it goes negative and
     * accepting continues normally.
     */
    int acceptFailures;

    TestServer(Config config) { this(config, new ByteArrayOutputStream()); }

    private TestServer(Config config, ByteArrayOutputStream log) {
        // Autoflush lets log() see logger lines without closing the stream.
        super(config, new Logger(new PrintStream(log, true)));
        log_ = log;
    }

    static TestServer started(String name, Class<? extends HttpResponse> klass) throws IOException {
        TestServer server = new TestServer(new Config(0));
        server.requestDispatcher().register(name, klass);
        server.start();
        return server;
    }

    @Override
    protected ServerSocket createServerSocket(int port) throws IOException {
        // The port argument is ignored: port 0 asks the system for a free port, with a backlog of
        // 50, bound to loopback only.
        serverSocket_ = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()) {
            @Override
            public Socket accept() throws IOException {
                if (acceptFailures-- > 0) throw new IOException("accept failed");
                return super.accept();
            }
        };
        return serverSocket_;
    }

    String log() { return log_.toString(); }

    String get(String path, String... headers) throws IOException {
        // Each header string must carry its own CRLF; the extra CRLF ends the header block.
        return request("GET " + path + " HTTP/1.1\r\n" + String.join("", headers) + "\r\n");
    }

    String post(String path, String contentType, String body) throws IOException {
        // Content-Length counts chars, which equals the byte count only while every char is below
        // 256, since request encodes in ISO-8859-1.
        return request("POST " + path + " HTTP/1.1\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    }

    // the raw text is sent as ISO-8859-1, so each char is one byte, and the reply is read the same way
    String request(String raw) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), serverSocket_.getLocalPort())) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(raw.getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            // Half-closing output marks the end of the request; readAllBytes then returns once the
            // server closes its side, and the 10 s timeout bounds a read that never ends.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Returns everything after the first blank line; with none, indexOf gives -1, so the reply is
     * returned from its fourth char.
     */
    static String body(String reply) { return reply.substring(reply.indexOf("\r\n\r\n") + 4); }
}
