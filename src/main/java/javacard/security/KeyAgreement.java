package javacard.security;

import app.lorvotor.KdfKeyAgreement;

/**
 * An elliptic curve Diffie-Hellman agreement on a secret.
 */
public abstract class KeyAgreement {
    public static final byte ALG_EC_SVDP_DH = 1;
    public static final byte ALG_EC_SVDP_DHC = 2;

    protected KeyAgreement() {
    }

    public static KeyAgreement getInstance(byte algorithm, boolean externalAccess) {
        return new KdfKeyAgreement(algorithm);
    }

    public abstract void init(PrivateKey privateKey);

    public abstract byte getAlgorithm();

    public abstract short generateSecret(byte[] publicData, short publicOffset, short publicLength,
                                         byte[] secret, short secretOffset);
}
