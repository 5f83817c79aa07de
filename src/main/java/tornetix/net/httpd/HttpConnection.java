/*
 * Serves one accepted client socket on its own thread. It parses the request and takes a response
 * from the server's dispatcher. It swaps in an access-denied reply when authentication fails, or a
 * service-unavailable reply when the same URL is already in progress for the same client and user,
 * then sends the reply, logs a summary and closes the socket. A static AccessController shared by
 * every connection tracks those in-progress URLs. createHttpRequest, getResponse and authenticate
 * are protected hooks for subclasses.
 */
package tornetix.net.httpd;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConnection {

    private static class AccessController {

        /**
         * Maps a key of client host address, a dash and the user name (empty without an
         * Authorization header) to the URLs in progress; the list keeps duplicates, so each
         * startRequest needs its own endRequest.
         */
        private Map<String, List<String>> processingRequests_ = new HashMap<String, List<String>>();

        void startRequest( HttpRequest request ) {
            synchronized ( processingRequests_ ) {
                String key = getRequestKey( request );
                List<String> urls = processingRequests_.get( key );
                if ( urls == null ) {
                    urls = new ArrayList<String>();
                    processingRequests_.put( key, urls );
                }
                urls.add( request.getRequestedUrl() );
            }
        }

        /**
         * Removes one occurrence of the URL and drops the key once its list is empty; unknown keys
         * are ignored.
         */
        void endRequest( HttpRequest request ) {
            synchronized ( processingRequests_ ) {
                String key = getRequestKey( request );
                List<String> urls = processingRequests_.get( key );
                if ( urls == null ) { return; }
                urls.remove( request.getRequestedUrl() );
                if ( urls.isEmpty() ) { processingRequests_.remove( key ); }
            }
        }

        boolean isProcessing( HttpRequest request ) {
            synchronized ( processingRequests_ ) {
                String key = getRequestKey( request );
                List<String> urls = processingRequests_.get( key );
                if ( urls == null ) { return false; }
                return urls.contains( request.getRequestedUrl() );
            }
        }

        private String getRequestKey( HttpRequest request ) {
            InetAddress clientAddress = request.getClientAddress();
            String user = request.getAuthorizationHeader() == null ? "" : request.getAuthorizationHeader().userName;
            return clientAddress.getHostAddress() + "-" + user;
        }
    }

    private static AccessController accessController__ = new AccessController();

    /**
     * Advanced under the class lock, so concurrent constructors get distinct ids counting up from
     * 0.
     */
    private static int idCounter__ = 0;

    private final HttpServer httpd_;

    private int connectionId_;
    private Socket socket_;
    private InetAddress clientAddress_;

    public HttpConnection( final HttpServer httpd, final Socket socket ) {
        synchronized( HttpConnection.class ) { connectionId_ = idCounter__++; }
        httpd_ = httpd;
        socket_ = socket;
        clientAddress_ = socket_.getInetAddress();
    }

    public HttpServer httpd() { return httpd_; }

    public final int getConnectionId() { return connectionId_; }

    void startProcessing() {
        new Thread() {
            public void run() {
                processConnection();
            }
        }.start();
    }

    protected void processConnection() {
        HttpRequest request = null;
        StringBuilder log = new StringBuilder();
        try {
            try {
                request = createHttpRequest();
            }
            catch ( HttpRequest.RequestException e ) {
                // A malformed request is logged here and the thread returns; the outer finally
                // still closes the socket.
                log( getClientAddress().getHostAddress() + 
                        "\t" + "request error: " + e.getMessage() );
                return;
            }
            log( getClientAddress().getHostAddress() + "\t" + 
                    request.getType().getName() + "\t" + request.getRequestedUrl() );
            try {
                HttpResponse response;

                boolean identicalRequestInProcess;
                // Checking and registering under one lock means two simultaneous identical
                // requests cannot both find the other absent.
                synchronized ( accessController__ ) {
                    identicalRequestInProcess = accessController__.isProcessing( request );
                    accessController__.startRequest(  request );
                }

                // The dispatcher runs even for requests that will be refused; the access-denied
                // reply takes its realm from this response.
                response = getResponse( request );
                boolean authenticated = authenticate( request );

                // Adds OK or NG and the user name only when an Authorization header was sent.
                log.append( request.getAuthorizationHeader() == null ? "" :
                        ( authenticated ? "OK" : "NG" ) + ":" + request.getAuthorizationHeader().userName );

                // An authentication failure takes precedence over the duplicate check.
                if ( ! authenticated ) {
                    response = new AccessDeniedResponse( response.getAuthenticationRealm( this ) );
                }
                else if ( identicalRequestInProcess ) {
                    response = new ServiceUnavailableResponse( "service unavailable: identical request is in processing" );
                }

                response.setRequest( request );
                response.sendResponse( new BufferedOutputStream( socket_.getOutputStream() ));

                log.append( "\t" + Integer.toString( response.getResponseCode() ) + "\t" + response.getResponseMessage() );
            }
            finally {
                // Also runs when dispatch or sending throws, so a failed request does not leave
                // later identical requests looking busy.
                accessController__.endRequest(  request );
            }
        }
        catch ( IOException ex ) { logError( ex, false ); }
        catch ( Throwable th )   { logError( th, true );  }
        finally {
            // Logs the summary once per connection; it is empty when parsing failed, since that
            // error was logged above.
            log( log.toString() );
            try {
                socket_.getOutputStream().close();
                socket_.close();
            }
            catch ( IOException ex2 ) { logError( ex2, true ); }
        }
    }

    void log( String message ) {
        httpd_.log( this, message );
    }

    void log( String message, List<String> details ) {
        httpd_.log( this, message, details );
    }

    void logError( Throwable th, boolean isFatal ) {
        httpd_.log( this, th, isFatal );
    }

    Socket getSocket() {
        return socket_;
    }

    protected InetAddress getClientAddress() { return clientAddress_; }
    protected HttpResponse getResponse( HttpRequest request ) { 
        return httpd_.requestDispatcher().dispatch( request );
    }
    
    /**
     * The default accepts every request; subclasses override this to check credentials.
     */
    protected boolean authenticate( HttpRequest request ) { return true; } 
    
    protected String getAuthenticationRealm( HttpRequest request ) { 
        return httpd_.getConfig().defaultAuthenticationRealm;
    } 

    protected HttpRequest createHttpRequest() throws HttpRequest.RequestException {
        return new HttpRequest( this );
    }
}
