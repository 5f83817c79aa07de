/*
 * Base for checked HTTP errors holding a message and an optional title, which stays null with the
 * one-argument constructor.
 */
package tornetix.net.httpd;

public abstract class HttpException extends Exception {

    private String title_;

    protected HttpException( String message ) {
        super( message );
    }
    protected HttpException( String title, String message ) {
        super( message );
        title_ = title;
    }
    public String getTitle() { return title_; }
}
