package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * The keys with which a session authenticates to the card and protects its messages; without
 * keys, the session runs in plain.
 */
public interface PrivacyKeyset {
    byte keyReference();

    SymmetricKeyPair authenticationKeys();
}
