package javacard.framework;

/**
 * Array and short helpers of the Java Card API.
 */
public final class Util {
    private Util() {
    }

    /** Copies the bytes; returns the offset after the last byte written. */
    public static short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    public static short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        return arrayCopy(src, srcOff, dest, destOff, length);
    }

    /** Sets the bytes to the value; returns the offset after the last byte set. */
    public static short arrayFillNonAtomic(byte[] bArray, short bOff, short bLen, byte bValue) {
        for (int i = bOff; i < bOff + bLen; i++) {
            bArray[i] = bValue;
        }
        return (short) (bOff + bLen);
    }

    /** Compares the bytes as unsigned values: 0 if equal, -1 if the source is less, 1 if more. */
    public static byte arrayCompare(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        for (int i = 0; i < length; i++) {
            int a = src[srcOff + i] & 0xFF;
            int b = dest[destOff + i] & 0xFF;
            if (a != b) {
                return (byte) (a < b ? -1 : 1);
            }
        }
        return 0;
    }

    public static short getShort(byte[] bArray, short bOff) {
        return (short) (((bArray[bOff] & 0xFF) << 8) | (bArray[bOff + 1] & 0xFF));
    }

    /** Writes the short big-endian; returns the offset after it. */
    public static short setShort(byte[] bArray, short bOff, short sValue) {
        bArray[bOff] = (byte) (sValue >> 8);
        bArray[bOff + 1] = (byte) sValue;
        return (short) (bOff + 2);
    }
}
