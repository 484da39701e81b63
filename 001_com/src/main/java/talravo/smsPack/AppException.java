package talravo.smsPack;

/**
 * Unchecked failure of an ApiClient request: an HTTP status other than 200, or an error while
 * talking to the server.
 */
public class AppException extends RuntimeException {

    private AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public static AppException http(int statusCode) {
        return new AppException("HTTP status " + statusCode, null);
    }

    public static AppException http(Exception e) {
        return new AppException("HTTP error", e);
    }

    public static AppException network(Exception e) {
        return new AppException("network error", e);
    }
}
