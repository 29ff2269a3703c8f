package app.lorvotor;

/**
 * A transport failure of an {@link HttpRequester}: no connection, no answer, or a 503 from the
 * server. It is unchecked, since the requester's methods declare nothing.
 */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
