package javacard.framework;

/**
 * The Java Card runtime exceptions: each carries a reason code.
 */
public class CardRuntimeException extends RuntimeException {
    private short reason;

    public CardRuntimeException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
