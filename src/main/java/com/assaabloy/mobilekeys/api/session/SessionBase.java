package com.assaabloy.mobilekeys.api.session;

/**
 * A session with the vault that stays open until it is closed.
 */
public interface SessionBase {
    boolean isSessionOpen();

    void close();
}
