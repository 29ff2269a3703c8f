/*
 * Unchecked exception that carries only a detail message, with no cause.
 */
package app.lorvotor;

public class ApplicationException extends RuntimeException {

    public ApplicationException(String detailMessage) {
        super(detailMessage);
    }
}
