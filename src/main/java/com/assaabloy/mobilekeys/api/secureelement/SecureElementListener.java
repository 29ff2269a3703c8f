package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Told when the content of the secure element has changed.
 */
public interface SecureElementListener {
    void onSecureElementChange();
}
