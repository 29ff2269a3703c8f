package com.assaabloy.mobilekeys.common.tools;

import org.bouncycastle.util.Arrays;

/**
 * Copies of arrays that keep null as null.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return Arrays.clone(array);
    }

    /** A deep copy: each inner array is copied too. */
    public static byte[][] copy(byte[][] arrays) {
        return Arrays.clone(arrays);
    }
}
