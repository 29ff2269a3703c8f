package app.lorvotor;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.Checksum;
import javacard.security.CryptoException;

/**
 * Checksum over a 32-bit shift register, fed most significant bit first,
 * with the polynomial held in seedTable. The register is inverted when
 * the result is produced.
 */
public class Crc32Checksum extends Checksum {
  public static final byte LENGTH = 4;
  private final byte[] seedTable =
      {
          (byte) 0b00000100,
          (byte) 0b11000001,
          0b00011101,
          (byte) 0b10110111};
  /**
   * The register is transient and cleared on deselect, so a running checksum does not survive
   * deselection.
   */
  private byte[] state = JCSystem
      .makeTransientByteArray(
          LENGTH,
          (byte) (JCSystem.CLEAR_ON_DESELECT)
      );

  /**
   * Feeds the given bytes into the register.
   *
   * @param inBuff input data
   * @param inOffset offset of the data
   * @param length length of the data
   */
  private void updateCrc(
      final byte[] inBuff,
      final short inOffset,
      final short length
  ) {
    // The 32-bit register is held big-endian: bytes 0-1 are the upper half and bytes 2-3 the lower
    // half.
    final short upper = Util
        .getShort(state, (short) 0);
    short lower = Util.getShort(state, (short) 2);
    final short factor = Util.getShort(
        seedTable, (short) 0
    );
    final short presetFactor = Util
        .getShort(
            seedTable, (short) 2
        );
    int result = upper;
    final int FIXED = 8;
    // The end offset is cut to short, so inOffset + length above 32767 becomes negative and no
    // bytes are processed.
    for (int i = inOffset; i < (short) (inOffset + length); ++i) {

      short data =
          (short) (inBuff[i]
              << 8);

      for (int j = 0; j < FIXED; ++j) {
        // A set top bit after the XOR means the shifted-out bit is 1, so the polynomial is XORed
        // into both halves.
        if (((result ^ data) & 0x8000) != 0) {
          int shifted = shiftLeft((short) result);
          // The top bit of the lower half carries into bit 0 of the upper half, so the two shorts
          // shift as one 32-bit value.
          int carry = (lower & 0x8000) != 0 ? 1 : 0;
          short shiftedLower = shiftLeft(lower);
          if (carry == 1) {
            shifted = (short) (shifted + 1);
          }
          // Casting to short keeps the upper half within 16 bits across loop rounds.
          result = (short) (shifted ^ factor);
          lower = (short) (shiftedLower ^ presetFactor);
        } else {
          result = shiftLeft((short) result);
          int carry = (lower & 0x8000) != 0 ? 1 : 0;
          lower = shiftLeft(lower);
          if (carry == 1) {
            result = (short) (result + 1);
          }
        }
        data = (short) (data << 1);
      }
    }
    Util.setShort(state, (short) 2, lower);
    Util.setShort(state, (short) 0, (short) result);
  }

  public short shiftLeft(short result) {
    return (short)(result << 1);
  }

  /**
   * Processes the remaining data and writes the checksum.
   */
  @Override
  public short doFinal(
      final byte[] inBuff,
      final short inOffset,
      final short inLength,
      final byte[] outBuff,
      final short outOffset
  ) {
    update(inBuff, inOffset, inLength);

    // transform by using negation of the data
    for (short i = 0; i < (short) LENGTH; ++i) {
      // Invert all 32 bits before output.
      state[i] ^= (byte) 0xff;
    }

    // copy and reset
    Util.arrayCopy(state, (short) 0, outBuff,
        outOffset, (short) LENGTH
    );
    // The register is zeroed after output, so the next checksum starts from 0 unless init is
    // called again.
    Util.arrayFillNonAtomic(state, (short) 0,
        (short) LENGTH, (byte) 0
    );
    return (short) LENGTH;
  }

  /**
   * Sets initial Checksum data values.
   *
   * @param initialChecksumData initial register value
   * @param offset offset of the value
   * @param length length of the value, must be 4
   */
  @Override
  public void init(
      final byte[] initialChecksumData,
      final short offset,
      final short length
  ) {
    // The initial value must be exactly 4 bytes, the register size.
    if (length != (short) LENGTH) {
      CryptoException
          .throwIt(CryptoException.ILLEGAL_VALUE);
    }

    Util.arrayCopyNonAtomic(
        initialChecksumData, offset, state,
        (short) 0, length
    );

  }


  /**
   * Updates the currently calculated checksum value.
   *
   * @param inBuff input data
   * @param inOffset offset of the data
   * @param inLength length of the data
   */
  @Override
  public void update(
      final byte[] inBuff,
      final short inOffset,
      final short inLength
  ) {
    updateCrc(inBuff, inOffset, inLength);
  }

  /**
   * Returns the algorithm code.
   *
   * @return algorithm
   */
  @Override
  public byte getAlgorithm() {
    return 2;
  }

}
