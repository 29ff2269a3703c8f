package com.assaabloy.mobilekeys.api;

/**
 * Told when the endpoint (flag 1) or its keys (flag 2) have changed.
 */
public interface MobileKeysListener {
    void onLorvoTorChanged(int changeFlags);
}
