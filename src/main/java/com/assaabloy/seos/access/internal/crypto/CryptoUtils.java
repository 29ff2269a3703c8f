package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * Common crypto methods used by the SEOS access protocol.
 */
public final class CryptoUtils {
    private static final int BIG_INTEGER_BYTES_SIZE = 32;

    /**
     * The amount of bytes of the MAC used in SEOS protocol.
     */
    public static final int SEOS_MAC_SIZE = 8;

    private CryptoUtils() {
    }

    /**
     * Always yields 32 bytes, which gives key derivation a fixed-width encoding.
     */
    public static byte[] toNormalizedByteArray(BigInteger bigInteger) {
        return BigIntegers.asUnsignedByteArray(BIG_INTEGER_BYTES_SIZE, bigInteger);
    }

    /**
     * SEOS uses only the 8 leftmost bytes of the MAC.
     *
     * @param mac a CMAC
     * @return a trimmed value (passes null values through)
     */
    public static byte[] trimMacToSeosSize(byte[] mac) {
        byte[] trimmedMac = null;
        if (mac != null) {
            // Keeps the leftmost 8 bytes. For a 16-byte CMAC, bytes 8 to 15 are dropped.
            trimmedMac = Arrays.copyOf(mac, SEOS_MAC_SIZE);
        }
        return trimmedMac;
    }

    public static void validateMac(byte[] actualMacValue, byte[] tempMacValue) {
        // The calculated MAC comes first and the received MAC second; the message labels the
        // received one as "expected".
        if (!MessageDigest.isEqual(actualMacValue, tempMacValue)) {
            throw new SeosException(
                    "Invalid MAC, expected: " + HexUtils.toHex(tempMacValue) +
                            ", calculated: " + HexUtils.toHex(actualMacValue));
        }
    }

}
