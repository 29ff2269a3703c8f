package com.assaabloy.mobilekeys.api;

/**
 * Told when a queued job of the library has completed or failed.
 */
public interface MobileKeysCallback {
    void handleLorvoTorTransactionCompleted();

    void handleLorvoTorTransactionFailed(MobileKeysException e);
}
