package com.assaabloy.seos.access.internal.util;

/**
 * Bit tests.
 */
public final class BitOperation {
    private BitOperation() {
    }

    /** Whether bit {@code bit} of the byte is set, bit 0 being the least significant. */
    public static boolean isBitSet(byte value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
