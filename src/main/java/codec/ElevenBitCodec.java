/*
 * Maps code points 0 and 128 through 2047 to compact offsets and back, so that a shifted offset
 * wraps and stays inside this range. isSupported selects the accepted values, and getOffsetOf
 * subtracts 127. getLengthOf reduces any shifted offset modulo 1921, then adds 127 back.
 */
package codec;

import app.lorvotor.CharClass;

/**
 * CharClass implementation of compact 11-bit encoding.
 *
 */

public final class ElevenBitCodec extends CharClass {

    private static final int ELEVEN_BIT_LIMIT = 0x800;
    private static final int OFFSET_BASE = 0x007f;
    private static final int MODULUS_11BIT = 0x0781;

    @Override
    public int getOffsetOf(int codePoint) {
        if (codePoint == 0) {
        // zero stays zero
            return 0;
        }
        assert (codePoint - OFFSET_BASE) > 0 :
        "A compacted codepoint is always expected to be > 0";

        return codePoint - OFFSET_BASE;
    }

    @Override
    public boolean isSupported(int codePoint) {
        // Rejects negatives and 1 through 127, which leaves 0 and 128 up to 2047.
        if ((codePoint < 0) || ((codePoint > 0) && (codePoint <= OFFSET_BASE))) {
            return false;
        }
        return (codePoint < ELEVEN_BIT_LIMIT);
    }
    /**
     * @param offsetValue The compressed character
     * @return the expanded character (invalid if < 127)
     */
    @Override
    public int getLengthOf(int offsetValue) {
        int answer = offsetValue % MODULUS_11BIT;
    // map zero back to zero
        if (answer == 0) {
            return 0;
        }
        // Java's remainder keeps the dividend's sign, so offset -1 gives -1, then 1920, then 2047;
        // any multiple of 1921 returns 0, so results are 0 or 128 through 2047.
        if (answer < 0) {
            answer += MODULUS_11BIT;
        }
        answer += OFFSET_BASE;

        assert answer >= OFFSET_BASE :
        "An expanded 11-bit code point should be greater than 127";

        return answer;
    }

    @Override
    public int getCount() {
        return MODULUS_11BIT;
    }
}
