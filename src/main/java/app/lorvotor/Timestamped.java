/*
 * Pairs a value with a long timestamp in two final fields set once by the constructor; the value
 * reference is stored and returned exactly as given.
 */
package app.lorvotor;

public final class Timestamped<T> {

    private final long timestamp;
    private final T value;

    public Timestamped(T value, long timestamp) {

        this.value = value;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {

        return timestamp;
    }

    public T getValue() {

        return value;
    }
}
