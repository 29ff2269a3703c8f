package javacard.security;

import app.lorvotor.SecureRandomData;
import app.lorvotor.SecureRandomImpl;

/**
 * A source of random bytes.
 */
public abstract class RandomData {
    public static final byte ALG_PSEUDO_RANDOM = 1;
    public static final byte ALG_SECURE_RANDOM = 2;

    protected RandomData() {
    }

    public static RandomData getInstance(byte algorithm) {
        switch (algorithm) {
            case ALG_PSEUDO_RANDOM:
                return new SecureRandomImpl();
            case ALG_SECURE_RANDOM:
                return new SecureRandomData();
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    public abstract void generateData(byte[] buffer, short offset, short length);

    public abstract void setSeed(byte[] buffer, short offset, short length);
}
