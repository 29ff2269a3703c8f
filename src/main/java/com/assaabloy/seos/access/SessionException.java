package com.assaabloy.seos.access;

import com.assaabloy.seos.access.util.SeosException;

/**
 * A session could not be set up: the selection or the authentication failed.
 */
public class SessionException extends SeosException {
    public SessionException(String message) {
        super(message);
    }
}
