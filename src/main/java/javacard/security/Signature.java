package javacard.security;

import app.lorvotor.ConfigurableSignature;

/**
 * A MAC or signature over the data.
 */
public abstract class Signature {
    public static final byte ALG_DES_MAC4_NOPAD = 1;
    public static final byte ALG_DES_MAC8_NOPAD = 2;
    public static final byte ALG_DES_MAC4_ISO9797_M1 = 3;
    public static final byte ALG_DES_MAC8_ISO9797_M1 = 4;
    public static final byte ALG_DES_MAC4_ISO9797_M2 = 5;
    public static final byte ALG_DES_MAC8_ISO9797_M2 = 6;
    public static final byte ALG_DES_MAC4_PKCS5 = 7;
    public static final byte ALG_DES_MAC8_PKCS5 = 8;
    public static final byte ALG_AES_MAC_128_NOPAD = 18;

    public static final byte MODE_SIGN = 1;
    public static final byte MODE_VERIFY = 2;

    protected Signature() {
    }

    /**
     * @throws CryptoException NO_SUCH_ALGORITHM for the asymmetric signatures, which have no class
     */
    public static Signature getInstance(byte algorithm, boolean externalAccess) {
        if ((algorithm >= ALG_DES_MAC4_NOPAD && algorithm <= ALG_DES_MAC8_PKCS5) || algorithm == ALG_AES_MAC_128_NOPAD) {
            return new ConfigurableSignature(algorithm);
        }
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        return null;
    }

    public abstract void init(Key key, byte mode);

    public abstract void init(Key key, byte mode, byte[] bArray, short bOff, short bLen);

    public abstract byte getAlgorithm();

    public abstract short getLength();

    public abstract void update(byte[] inBuff, short inOffset, short inLength);

    public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset);

    public abstract boolean verify(byte[] inBuff, short inOffset, short inLength,
                                   byte[] sigBuff, short sigOffset, short sigLength);
}
