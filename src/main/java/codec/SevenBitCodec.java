/*
 * Handles code points 1 through 127: getOffsetOf subtracts 1, giving 0 to 126, and getLengthOf
 * wraps any shifted offset modulo 127 and adds 1 back, so results stay in 1 through 127.
 */
package codec;

import app.lorvotor.CharClass;

/**
 * CharClass implementation of 7-bit encoding.
 *
 */
public final class SevenBitCodec
    extends CharClass {

    private static final int MIN_CODE_POINT = 1;
    private static final int ASCII_LIMIT = 128;
    private static final int CODE_MODULUS = ASCII_LIMIT - 1;

    @Override
    public int getOffsetOf(int codePoint) {
        return codePoint - MIN_CODE_POINT;
    }

    @Override
    public boolean isSupported(int codePoint) {
        if (codePoint < MIN_CODE_POINT) {
            return false;
        }
        return (codePoint < ASCII_LIMIT);
    }

    @Override
    public int getLengthOf(int offsetValue) {
        int answer = offsetValue % CODE_MODULUS;
        // The remainder keeps the dividend's sign: offset -1 yields -1, then 126, then code point
        // 127.
        if (answer < 0) {
            answer += CODE_MODULUS;
        }
        answer += MIN_CODE_POINT;

        assert answer > 0 :
        "An expanded codepoint is always expected to be > 0";

        return answer;
    }

    @Override
    public int getCount() {
        return CODE_MODULUS;
    }
}
