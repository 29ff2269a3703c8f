package com.assaabloy.mobilekeys.common.tools;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

/**
 * Hex text to bytes and back.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /** Upper-case hex of the bytes, "" for none. */
    public static String toHex(byte[] bytes) {
        return Strings.toUpperCase(Hex.toHexString(bytes));
    }

    public static String toHex(byte b) {
        return toHex(new byte[] {b});
    }

    /**
     * Reads hex digits in pairs; white space between them is skipped, so "01 02" and "0102" give
     * the same bytes.
     *
     * @throws org.bouncycastle.util.encoders.DecoderException for an odd number of digits or a
     * character that is not one
     */
    public static byte[] toBytes(String hex) {
        return Hex.decode(hex);
    }
}
