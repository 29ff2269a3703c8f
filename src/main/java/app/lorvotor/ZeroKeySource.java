/*
 * Hands AbstractCtsCipher a new zero-filled 16-byte array on every getKey call, so no caller
 * shares or alters another's copy.
 */
package app.lorvotor;

/**
 * Supplies an all-zero 16-byte key; key initialization does nothing.
 */
public class ZeroKeySource extends AbstractCtsCipher {

    @Override
    public void initKey() {

    }

    @Override
    public byte[] getKey() {
        byte[] key = new byte[16];
        // With the initial values, (82 + 1) * 82 = 6806 and 6806 % 2 = 0 equals counterA, so the
        // branch is skipped; the returned key is unaffected either way.
        if ((counterB + counterC) * counterB % checkDivisor != counterA) {
            counterB = getBlockSize();
            counterA = 74;
        }
        return key;
    }
    public static int getBlockSize() {
        return 38;
    }

    public static int counterA = 0;
    public static int checkDivisor = 2;
    public static int counterB = 82;
    public static int counterC = 1;
}
