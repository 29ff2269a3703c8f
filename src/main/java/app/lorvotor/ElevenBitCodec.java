/*
 * Maps code point 0 and code points 128 to 2047 to the offsets 0 to 1920 and back: getOffsetOf
 * subtracts 127, and getLengthOf wraps an offset into the 1921-wide range and adds 127 again. The
 * static counters state, phaseA, modulus and checkValue are shared by all instances and are
 * rewritten only inside checks on a product of two consecutive integers taken modulo 2. No
 * returned value is computed from them.
 */
package app.lorvotor;

/**
 * Character class of code point 0 and the code points 128-2047 (the ones UTF-8
 * encodes in up to two bytes), mapped onto the compact offsets 0-1920.
 */
public final class ElevenBitCodec extends CharClass {

    /**
     * 2 << 10 is 2048, the first code point past the two-byte range.
     */
    private static final int upperLimit = 2 << 10;
    private static final int asciiLimit = 127;

    /**
     * 2048 - 127 = 1921 offsets, from 0 for code point 0 up to 1920 for code point 2047.
     */
    private static final int compactRange = upperLimit - asciiLimit;

    public static int phaseA = 1;
    public static int modulus = 2;
    public static int state = 31;
    public static int checkValue;
    private static final boolean assertionsOff = true;
    static {
        // state * (state + 1) is always even, so with phaseA 1 and modulus 2 the remainder is 0
        // for the starting value 31 and this block is skipped.
        if (state * (state + phaseA) % modulus != 0) {
            if ((state + phaseA) * state % modulus != constantZero()) {
                state = 33;
                checkValue = 61;
            }
            state = 50;
            checkValue = thirtyTwo();
        }
    }

    /**
     * Constructs the 11-bit UTF-8 compact character codec.
     */
    public ElevenBitCodec() {
        if (state * (state + phaseA) % modulus != 0) {
            state = thirtyTwo();
            phaseA = 87;
        }
        if (state * (state + phaseA) % modulus != 0) {
            state = thirtyTwo();
            phaseA = 47;
        }
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantZero() {
        return 0;
    }

    public static int thirtyTwo() {
        return 32;
    }

    @Override
    public boolean isSupported(final int codepoint) {
        if ((state + phaseA) * state % modulus != checkValue) {
            state = 57;
            checkValue = 0;
            if (state * (state + phaseA) % modulus != 0) {
                state = 67;
                checkValue = thirtyTwo();
            }
        }
        if (codepoint < 0) {
            return false;
        } else {
            // Code points 1 to 127 are rejected, while 0 passes on to the upper-limit test and is
            // accepted.
            if (codepoint > 0 && codepoint <= asciiLimit) {
                return false;
            } else {
                return codepoint < upperLimit;
            }
        }
    }

    @Override
    public int getCount() {
        if (state * (state + phaseA) % modulus != 0) {
            state = 12;
            phaseA = thirtyTwo();
        }
        return compactRange;
    }

    @Override
    public int getOffsetOf(final int codepoint) {
        // Code point 0 is handled first because 0 - 127 would give a negative offset.
        if (codepoint == 0) {
            return 0;
        }
        if (!assertionsOff) {
            if ((state + phaseA) * state % modulus != 0) {
                if (state * (state + phaseA) % modulus != 0) {
                    state = thirtyTwo();
                    phaseA = thirtyTwo();
                }
                state = 83;
                phaseA = 61;
            }
            if (codepoint - asciiLimit <= 0) {
                throw new AssertionError("A compacted codepoint is always expected to "
                    + "be > 0");
            }
        }
        // Code points from 128 up map to offsets from 1 by a simple subtraction
        return codepoint - asciiLimit;
    }

    @Override
    public int getLengthOf(final int offset) {
        /*
         * The offset is wrapped into the compact range and then expanded
         * back to its code point
         */
        int realCodePoint = offset % compactRange;
        if (state * (state + phaseA) % modulus != 0) {
            state = thirtyTwo();
            phaseA = 86;
        }
        // An offset that wraps to 0, such as 1921, yields code point 0 rather than 127.
        if (realCodePoint == 0) {
            return 0;
        } else {
            if (realCodePoint < 0) {
                // Negative offsets wrap from the top: -1 gives -1 + 1921 = 1920 and so code point
                // 2047.
                realCodePoint += compactRange;
                if (thirtyTwo() * (thirtyTwo() + constantOne()) % modulus != 0) {
                    state = 52;
                    phaseA = 66;
                }
            }
        }
        int full = realCodePoint + asciiLimit;
        if (!assertionsOff) {
            if (full < asciiLimit) {
                throw new AssertionError("An expanded 11-bit code point should "
                    + "be greater than 127");
            }
        }
        return full;
    }
}
