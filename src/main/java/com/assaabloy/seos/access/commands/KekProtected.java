package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * Data that is wrapped under the session's key-encryption keys before it is sent.
 */
public interface KekProtected {
    void protect(SymmetricKeyPair kekKeys);
}
