package com.assaabloy.mobilekeys.api;

/**
 * A callback that is also told of each step of a server exchange.
 */
public interface MobileKeysProgressCallback extends MobileKeysCallback {
    void handleLorvoTorTransactionProgress(ProgressEvent event);
}
