package javacard.security;

import app.lorvotor.KeyPairBuilder;

/**
 * A public and a private key that are generated together.
 */
public final class KeyPair {
    public static final byte ALG_RSA = 1;
    public static final byte ALG_RSA_CRT = 2;
    public static final byte ALG_DSA = 3;
    public static final byte ALG_EC_F2M = 4;
    public static final byte ALG_EC_FP = 5;

    private final KeyPairBuilder builder;

    public KeyPair(byte algorithm, short keyLength) {
        builder = new KeyPairBuilder(algorithm, keyLength);
    }

    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
        builder = new KeyPairBuilder(publicKey, privateKey);
    }

    public void genKeyPair() {
        builder.initKeyPair();
    }

    public PublicKey getPublic() {
        return builder.getPublicKey();
    }

    public PrivateKey getPrivate() {
        return builder.getPrivateKey();
    }
}
