package com.assaabloy.mobilekeys.common.tools;

import org.bouncycastle.util.Arrays;

/**
 * Byte helpers.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** Big-endian: the high byte first. */
    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static byte[] join(byte[] first, byte[] second) {
        return Arrays.concatenate(first, second);
    }
}
