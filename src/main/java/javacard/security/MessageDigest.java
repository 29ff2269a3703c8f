package javacard.security;

import app.lorvotor.HashDigest;

/**
 * A hash of the data.
 */
public abstract class MessageDigest {
    public static final byte ALG_SHA = 1;
    public static final byte ALG_MD5 = 2;
    public static final byte ALG_RIPEMD160 = 3;
    public static final byte ALG_SHA_256 = 4;

    protected MessageDigest() {
    }

    public static MessageDigest getInstance(byte algorithm, boolean externalAccess) {
        return new HashDigest(algorithm);
    }

    public abstract byte getAlgorithm();

    public abstract byte getLength();

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract void update(byte[] inBuff, short inOffset, short inLength);

    public abstract void reset();
}
