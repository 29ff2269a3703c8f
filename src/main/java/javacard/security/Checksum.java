package javacard.security;

import app.lorvotor.Crc16Checksum;
import app.lorvotor.Crc32Checksum;

/**
 * A cyclic redundancy check of the data.
 */
public abstract class Checksum {
    public static final byte ALG_ISO3309_CRC16 = 1;
    public static final byte ALG_ISO3309_CRC32 = 2;

    protected Checksum() {
    }

    public static Checksum getInstance(byte algorithm, boolean externalAccess) {
        switch (algorithm) {
            case ALG_ISO3309_CRC16:
                return new Crc16Checksum();
            case ALG_ISO3309_CRC32:
                return new Crc32Checksum();
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    public abstract void init(byte[] bArray, short bOff, short bLen);

    public abstract byte getAlgorithm();

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract void update(byte[] inBuff, short inOffset, short inLength);
}
