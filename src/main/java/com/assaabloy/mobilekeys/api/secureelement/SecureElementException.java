package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A failure of the secure element, with the status word it answered where there was one.
 */
public class SecureElementException extends RuntimeException {
    private final StatusWord statusWord;

    public SecureElementException(String message) {
        this(message, (StatusWord) null);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = null;
    }

    public SecureElementException(String message, StatusWord statusWord) {
        super(statusWord != null ? message + " (" + statusWord.toHexString() + ")" : message);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
