package com.assaabloy.seos.access.crypto;

/**
 * The block ciphers of a session, with the id by which the two sides name them.
 */
public enum EncryptionAlgorithm {
    AES_128(16, 16, (byte) 0x09);

    private final int blockSize;
    private final int keySize;
    private final byte algorithmId;

    EncryptionAlgorithm(int blockSize, int keySize, byte algorithmId) {
        this.blockSize = blockSize;
        this.keySize = keySize;
        this.algorithmId = algorithmId;
    }

    public int blockSize() {
        return blockSize;
    }

    public int keySize() {
        return keySize;
    }

    public byte algorithmId() {
        return algorithmId;
    }
}
