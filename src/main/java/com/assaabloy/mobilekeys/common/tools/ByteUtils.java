package com.assaabloy.mobilekeys.common.tools;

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
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
