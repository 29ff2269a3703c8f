package com.assaabloy.seos.access.crypto;

/**
 * What a session was set up with: its algorithm, its keys and its first send sequence counter.
 */
public class SessionEstablishmentResult {
    private final EncryptionAlgorithm algorithm;
    private final KeyDerivationResult keys;
    private final byte[] initialSendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm algorithm, KeyDerivationResult keys,
                                      byte[] initialSendSequenceCounter) {
        this.algorithm = algorithm;
        this.keys = keys;
        this.initialSendSequenceCounter = initialSendSequenceCounter.clone();
    }
}
