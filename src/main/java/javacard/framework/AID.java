package javacard.framework;

import java.util.Arrays;

/**
 * An application identifier: 5 to 16 bytes that name an applet.
 */
public class AID {
    private final byte[] aid;

    public AID(byte[] bArray, short offset, byte length) {
        if (length < 5 || length > 16) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        aid = Arrays.copyOfRange(bArray, offset, offset + length);
    }

    public byte getBytes(byte[] dest, short offset) {
        System.arraycopy(aid, 0, dest, offset, aid.length);
        return (byte) aid.length;
    }

    public boolean equals(byte[] bArray, short offset, byte length) {
        return length == aid.length && Arrays.equals(aid, Arrays.copyOfRange(bArray, offset, offset + length));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AID && Arrays.equals(aid, ((AID) o).aid);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(aid);
    }
}
