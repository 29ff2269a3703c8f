package com.assaabloy.mobilekeys.api.ble;

/**
 * A reader came into range, changed, or went out of range; posted on the library's event bus.
 */
public class ReaderVisibilityEvent {
    public enum Visibility {
        APPEARED,
        UPDATED,
        DISAPPEARED
    }

    private final Visibility visibility;
    private final Reader reader;

    private ReaderVisibilityEvent(Visibility visibility, Reader reader) {
        this.visibility = visibility;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.DISAPPEARED, reader);
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public Reader getReader() {
        return reader;
    }
}
