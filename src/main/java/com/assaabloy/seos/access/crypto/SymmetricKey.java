package com.assaabloy.seos.access.crypto;

/**
 * A secret key for CBC encryption and CMAC.
 */
public interface SymmetricKey {
    /** The full CMAC of the data (NIST SP 800-38B). */
    byte[] cmac(byte[] data);

    /**
     * CBC encryption (NIST SP 800-38A) from the given IV; with {@code pad}, the data first gets
     * the ISO/IEC 9797-1 method 2 padding, else it must fill whole blocks.
     */
    byte[] encrypt(byte[] data, byte[] iv, boolean pad);

    /** The inverse of {@link #encrypt}; with {@code pad}, the padding is removed. */
    byte[] decrypt(byte[] data, byte[] iv, boolean pad);
}
