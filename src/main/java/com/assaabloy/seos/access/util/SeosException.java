package com.assaabloy.seos.access.util;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A failure in talking to the Seos application, with the status word to answer a reader where
 * there is one.
 */
public class SeosException extends RuntimeException {
    private final StatusWord statusWord;

    public SeosException(String message) {
        this(message, null, null);
    }

    public SeosException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public SeosException(String message, StatusWord statusWord) {
        this(message, null, statusWord);
    }

    public SeosException(String message, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
