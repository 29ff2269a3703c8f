/*
 * An unchecked error raised while assembling fragments, with a flag saying whether it can be
 * recovered from; the one-argument constructor marks it recoverable.
 */
package app.lorvotor;

public class FragmentException extends RuntimeException {

    private final boolean recoverable;

    public FragmentException(String message) {
        this(message, true);
    }

    public FragmentException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

}
