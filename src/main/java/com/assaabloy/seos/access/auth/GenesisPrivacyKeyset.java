package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * The keyset that a vault has from its creation: AES keys of zeros, under key reference 01.
 */
public class GenesisPrivacyKeyset implements PrivacyKeyset {
    private static final byte GENESIS_KEY_REFERENCE = 0x01;

    @Override
    public byte keyReference() {
        return GENESIS_KEY_REFERENCE;
    }

    @Override
    public SymmetricKeyPair authenticationKeys() {
        EncryptionAlgorithm algorithm = EncryptionAlgorithm.AES_128;
        return new SymmetricKeyPair(new SymmetricKeyBc(algorithm, new byte[algorithm.keySize()]),
                new SymmetricKeyBc(algorithm, new byte[algorithm.keySize()]));
    }
}
