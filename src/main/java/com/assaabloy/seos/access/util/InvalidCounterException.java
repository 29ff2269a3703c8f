package com.assaabloy.seos.access.util;

/**
 * A cryptogram was made for another session counter than the one expected.
 */
public class InvalidCounterException extends SeosException {
    public InvalidCounterException(short counter) {
        super("Cryptogram made for session counter " + counter);
    }
}
