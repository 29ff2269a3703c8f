package javacardx.crypto;

import app.lorvotor.CardCipher;
import app.lorvotor.RsaCipher;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Encryption and decryption of data.
 */
public abstract class Cipher {
    public static final byte ALG_DES_CBC_NOPAD = 1;
    public static final byte ALG_DES_CBC_ISO9797_M1 = 2;
    public static final byte ALG_DES_CBC_ISO9797_M2 = 3;
    public static final byte ALG_DES_CBC_PKCS5 = 4;
    public static final byte ALG_DES_ECB_NOPAD = 5;
    public static final byte ALG_DES_ECB_ISO9797_M1 = 6;
    public static final byte ALG_DES_ECB_ISO9797_M2 = 7;
    public static final byte ALG_DES_ECB_PKCS5 = 8;
    public static final byte ALG_RSA_NOPAD = 12;
    public static final byte ALG_AES_BLOCK_128_CBC_NOPAD = 13;
    public static final byte ALG_AES_BLOCK_128_ECB_NOPAD = 14;

    public static final byte MODE_DECRYPT = 1;
    public static final byte MODE_ENCRYPT = 2;

    protected Cipher() {
    }

    public static Cipher getInstance(byte algorithm, boolean externalAccess) {
        if ((algorithm >= ALG_DES_CBC_NOPAD && algorithm <= ALG_DES_ECB_PKCS5)
                || algorithm == ALG_AES_BLOCK_128_CBC_NOPAD || algorithm == ALG_AES_BLOCK_128_ECB_NOPAD) {
            return new CardCipher(algorithm);
        }
        if (algorithm == ALG_RSA_NOPAD) {
            return new RsaCipher(algorithm);
        }
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        return null;
    }

    public abstract void init(Key key, byte mode);

    public abstract void init(Key key, byte mode, byte[] bArray, short bOff, short bLen);

    public abstract byte getAlgorithm();

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);
}
