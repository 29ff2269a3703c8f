package lorvotor;

/**
 * A command APDU as the runtime reads it.
 */
public interface Apdu {
    /** CLA. */
    byte readLength();

    /** INS. */
    byte readFlags();

    /** P1. */
    byte readTag();

    /** P2. */
    byte readStatus();

    /** Lc. */
    int readCount();

    /** Le. */
    short readShort();

    /** The command data. */
    byte[] readPayload();
}
