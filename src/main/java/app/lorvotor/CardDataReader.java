package app.lorvotor;

/**
 * Accessors for values read from card data.
 */
public interface CardDataReader {

    /**
     * Each accessor returns a fixed-width value; callers widen signed bytes themselves.
     */
    byte readStatus();

    byte readTag();

    byte readLength();

    byte readFlags();

    short readCount();

    int readInt();

    byte[] readPayload();
}
