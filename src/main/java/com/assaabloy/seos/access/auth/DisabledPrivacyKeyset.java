package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * No privacy: the session addresses the given key of the application and runs in plain.
 */
public class DisabledPrivacyKeyset implements PrivacyKeyset {
    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public byte keyReference() {
        return keyNumber.reference();
    }

    @Override
    public SymmetricKeyPair authenticationKeys() {
        return null;
    }
}
