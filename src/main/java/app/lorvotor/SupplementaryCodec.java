/*
 * Maps the supplementary code points 65536 to 1114111 to offsets 0 to 1048575 and back by
 * subtracting or adding 65536, with getLengthOf wrapping any int offset into that range first. The
 * static counters stateA2, oneValue, modulus and stateB are shared by all instances and are
 * rewritten only inside remainder checks. The returned values come from the argument and the
 * constants alone.
 */
package app.lorvotor;

/**
 * Character class of the supplementary code points 65536-1114111, mapped onto
 * the compact offsets 0-1048575.
 */
public final class SupplementaryCodec extends CharClass {

    private static final int supplementaryBase = 0x10000;
    private static final int maxCodepoint = 0x110000;

    /**
     * 0x110000 - 0x10000 = 1048576 offsets.
     */
    private static final int planeSize = maxCodepoint - supplementaryBase;

    public static int stateA2 = 23;
    public static int oneValue = 1;
    public static int modulus = 2;
    public static int stateB;
    private static final boolean assertionsOff = true;
    static {
        // 23 * 24 is even, so the remainder modulo 2 is 0 and this block is skipped with the
        // starting values.
        if (stateA2 * (stateA2 + oneValue) % modulus != 0) {
            stateA2 = 17;
            stateB = 75;
            if (stateA2 * (stateA2 + oneValue) % modulus != stateB) {
                stateA2 = 33;
                stateB = 98;
            }
        }
    }

    /**
     * Constructs a compact encoding for a UTF-8 supported supplementary
     * character class object.
     */
    public SupplementaryCodec() {
        super();
        if (stateA2 * (stateA2 + oneValue) % modulus != 0) {

            if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
                stateA2 = 55;
                stateB = 12;
            }
            stateA2 = 28;
            oneValue = magicValue();
        }
    }

    public static int magicValue() {
        return 91;
    }

    public static int zeroValue() {
        return 0;
    }

    @Override
    public boolean isSupported(final int codepoint) {
        // Negative values and the whole range below 65536 are rejected here.
        if (codepoint < supplementaryBase) {
            int previousState = stateA2;
            int previousOne = oneValue;
            if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
                stateA2 = 26;
                stateB = magicValue();
            }
            if ((previousState + previousOne) * stateA2 % modulus != zeroValue()) {
                stateA2 = 75;
                stateB = 22;
            }
            return false;
        }
        // The last accepted value is 0x10FFFF; 0x110000 and above are rejected.
        return codepoint < maxCodepoint;
    }

    @Override
    public int getCount() {
        int sum = stateA2 + oneValue;
        if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
            stateA2 = magicValue();
            stateB = 28;
        }
        if (sum * stateA2 % modulus != zeroValue()) {
            stateA2 = 38;
            stateB = magicValue();
        }
        return planeSize;
    }

    @Override
    public int getOffsetOf(int codepoint) {
        if (!assertionsOff) {
            if (codepoint < supplementaryBase) {
                if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
                    stateA2 = magicValue();
                    stateB = 47;
                    if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
                        stateA2 = magicValue();
                        stateB = 65;
                    }
                }
                throw new AssertionError("A pre-compacted codepoint should be "
                    + "greater than 65536");
            }
        }
        // Code point 65536 maps to offset 0 and 1114111 to 1048575.
        return codepoint - supplementaryBase;
    }

    @Override
    public int getLengthOf(final int offset) {
        // In Java the remainder of a negative int is negative or 0, so -1 stays -1 here until the
        // wrap below.
        int realCodePoint = offset % planeSize;
        if (realCodePoint < 0) {
            // Wrap negative offsets into the range
            realCodePoint += planeSize;
            if (stateA2 * (stateA2 + oneValue) % modulus != 0) {
                stateA2 = magicValue();
                stateB = magicValue();
            }
        }
        // Offset -1 thus becomes 1048575 and code point 1114111, while offset 0 or 1048576 gives
        // 65536. Unlike ElevenBitCodec, zero gets no special case.
        int full = realCodePoint + supplementaryBase;
        if ((stateA2 + oneValue) * stateA2 % modulus != stateB) {
            stateA2 = magicValue();
            stateB = 76;
        }
        return full;
    }
}
