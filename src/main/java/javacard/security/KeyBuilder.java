package javacard.security;

import app.lorvotor.DsaPrivateKeyImpl;
import app.lorvotor.DsaPublicKeyImpl;
import app.lorvotor.EcPrivateKeyImpl;
import app.lorvotor.EcPublicKeyImpl;
import app.lorvotor.GenericSecureKey;

/**
 * Builds the keys of the crypto API, as the library's key classes.
 */
public final class KeyBuilder {
    public static final byte TYPE_DES_TRANSIENT_RESET = 1;
    public static final byte TYPE_DES_TRANSIENT_DESELECT = 2;
    public static final byte TYPE_DES = 3;
    public static final byte TYPE_RSA_PUBLIC = 4;
    public static final byte TYPE_RSA_PRIVATE = 5;
    public static final byte TYPE_RSA_CRT_PRIVATE = 6;
    public static final byte TYPE_DSA_PUBLIC = 7;
    public static final byte TYPE_DSA_PRIVATE = 8;
    public static final byte TYPE_EC_F2M_PUBLIC = 9;
    public static final byte TYPE_EC_F2M_PRIVATE = 10;
    public static final byte TYPE_EC_FP_PUBLIC = 11;
    public static final byte TYPE_EC_FP_PRIVATE = 12;
    public static final byte TYPE_AES_TRANSIENT_RESET = 13;
    public static final byte TYPE_AES_TRANSIENT_DESELECT = 14;
    public static final byte TYPE_AES = 15;

    public static final short LENGTH_DSA_512 = 512;
    public static final short LENGTH_DSA_768 = 768;
    public static final short LENGTH_DSA_1024 = 1024;

    private KeyBuilder() {
    }

    /**
     * @throws CryptoException NO_SUCH_ALGORITHM for a type that has no key class (RSA)
     */
    public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) {
        switch (keyType) {
            case TYPE_DES_TRANSIENT_RESET:
            case TYPE_DES_TRANSIENT_DESELECT:
            case TYPE_DES:
            case TYPE_AES_TRANSIENT_RESET:
            case TYPE_AES_TRANSIENT_DESELECT:
            case TYPE_AES:
                return new GenericSecureKey(keyType, keyLength);
            case TYPE_DSA_PUBLIC:
                return new DsaPublicKeyImpl(keyLength);
            case TYPE_DSA_PRIVATE:
                return new DsaPrivateKeyImpl(keyLength);
            case TYPE_EC_F2M_PUBLIC:
            case TYPE_EC_FP_PUBLIC:
                return new EcPublicKeyImpl(keyType, keyLength);
            case TYPE_EC_F2M_PRIVATE:
            case TYPE_EC_FP_PRIVATE:
                return new EcPrivateKeyImpl(keyType, keyLength);
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }
}
