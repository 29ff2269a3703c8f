/*
 * Computes a 16-bit CRC with polynomial 0x1021 over data supplied in one or more calls, keeping
 * the running value in a two-byte transient buffer that starts at zero and is cleared on deselect.
 * init can seed that value, update and updateCrc fold bytes into it, and doFinal folds in the last
 * input, writes the complemented value and resets the buffer to zero for the next message.
 */
package app.lorvotor;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.Checksum;
import javacard.security.CryptoException;

/**
 * Implements a CRC-16 checksum with "CCITT" parameters.
 */
public class Crc16Checksum extends Checksum {

    public static final byte CHECKSUM_LENGTH = 2;
    private byte[] crcBuffer;

    public Crc16Checksum() {
        super();
        crcBuffer = JCSystem.makeTransientByteArray(CHECKSUM_LENGTH,
            JCSystem.CLEAR_ON_DESELECT);
    }

    public void updateCrc(byte[] data, short offset, short length) {
        final short CCITT_POLY = (short) 0x1021;
        short crc = Util.getShort(crcBuffer, (short) 0);
        for (short i = offset; i < (short) (offset + length); i++) {
            // Each byte is placed in the top of b, so testing bit 15 of crc XOR b shifts data bits
            // in most significant first; a zero length leaves the stored value unchanged.
            short b = (short) ((data[i] & 0xFF) << 8);
            for (short j = 0; j < (short) 8; j++) {
                if (((short) (crc ^ b) & 0x8000) != 0) {
                    crc = (short) (((short) (crc << 1)) ^ CCITT_POLY);
                } else {
                    crc = (short) (crc << 1);
                }
                b = (short) (b << 1);
            }
        }
        Util.setShort(crcBuffer, (short) 0, crc);
    }

    @Override
    public short doFinal(final byte[] inBuff, final short inOffset,
        final short inLength, final byte[] outBuff, final short outOffset) {
        update(inBuff, inOffset, inLength);
        final short oneCrc = Util.getShort(crcBuffer, (short) 0);
        // The output is the bitwise complement of the running value, e.g. 0x0000 becomes 0xFFFF.
        final short crc = (short) (~oneCrc);
        Util.setShort(crcBuffer, (short) 0, crc);
        Util
            .arrayCopy(crcBuffer, (short) 0, outBuff, outOffset, CHECKSUM_LENGTH);
        // Zeroing here means the next message starts from zero unless init seeds it again.
        Util.arrayFillNonAtomic(crcBuffer, (short) 0, CHECKSUM_LENGTH,
            (byte) 0x00);
        return CHECKSUM_LENGTH;
    }

    @Override
    public byte getAlgorithm() {
        return 1;
    }

    @Override
    public void init(final byte[] bArray, final short bOff, final short bLen) {
        // The seed must be exactly two bytes; it becomes the running value read by updateCrc.
        if (bLen != CHECKSUM_LENGTH) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopyNonAtomic(bArray, bOff, crcBuffer, (short) 0, bLen);
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) {
        updateCrc(inBuff, inOffset, inLength);
    }

}
