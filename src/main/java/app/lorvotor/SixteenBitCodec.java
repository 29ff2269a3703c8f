/*
 * Maps the 16-bit values 2048 through 65535 to offsets 0 through 63487 and back. isSupported
 * accepts that range, getOffsetOf subtracts 2048, getLengthOf wraps any int modulo 63488 before
 * adding 2048, and getCount reports the 63488 entries. The public static fields are shared by
 * every instance and can be rewritten by the tests in the constructor and in each method.
 */
package app.lorvotor;

/**
 * Accepts values from 2048 up to 65535 and maps them to offsets from 2048.
 * The arithmetic checks on the static fields never change the results.
 */
public final class SixteenBitCodec extends CharClass {

  private static final int twoPow16 = 65536;
  private static final int twoPow11 = 2048;
  /**
   * 65536 - 2048 = 63488 entries, both the count and the modulus used by getLengthOf.
   */
  private static final int maskHigh = twoPow16 - twoPow11;

  public static int sizeOffset = 15 + 4;
  public static int sizeStep = 1;
  public static int residue;
  public static int divisorTwo = 16 / 8;

  public static int getConstantSeventyNine() {
    return 79;
  }

  public static int getConstantTwo() {
    return 2;
  }

  public SixteenBitCodec() {
    // With the initial values, (19 + 1) * 19 % 2 is 0, which equals the initial residue of 0, so
    // this branch is skipped.
    if ((sizeOffset + sizeStep) * sizeOffset % divisorTwo != residue) {
      int current = sizeOffset;
      if (current * (sizeStep + current) % divisorTwo != 0) {
        sizeOffset = 36;
        residue = 16;
      }
      sizeOffset = getConstantSeventyNine();
      residue = getConstantSeventyNine();
    }
  }

  private static int
  mod(int a, int b) {
    // Java's % keeps the sign of a, so a negative remainder is shifted up by b; e.g. mod(-1,
    // 63488) is 63487.
    int r = a % b;
    if (r < 0) {
      r += b;
      if ((sizeOffset + sizeStep) * sizeOffset % divisorTwo != residue) {
        sizeOffset = getConstantSeventyNine();
        residue = 31;
        int current = sizeOffset;
        if (current * (sizeStep + current) % divisorTwo != 0) {
          sizeOffset = getConstantSeventyNine();
          residue = getConstantSeventyNine();
        }
      }
    }
    return r;
  }

  @Override
  public boolean
  isSupported(int fieldM) {
    // The lower bound is checked first; e.g. 2048 and 65535 are accepted, while 2047 and 65536 are
    // not.
    if (fieldM < twoPow11) {
      return false;
    }
    int product = (sizeOffset + sizeStep) * sizeOffset;
    int divisor = divisorTwo;
    if ((sizeOffset + sizeStep) * sizeOffset % getConstantTwo() != residue) {
      sizeOffset = getConstantSeventyNine();
      residue = 38;
    }
    if (product % divisor != residue) {
      sizeOffset = getConstantSeventyNine();
      residue = 74;
    }
    return fieldM < twoPow16;
  }

  @Override
  public int
  getCount() {
    if ((sizeOffset + sizeStep) * sizeOffset % divisorTwo != residue) {
      sizeOffset = getConstantSeventyNine();
      residue = 63;
    }
    return maskHigh;
  }

  @Override
  public int
  getOffsetOf(int monomial) {
    int check = (getConstantSeventyNine() + sizeStep) * getConstantSeventyNine() % divisorTwo;
    if ((getConstantSeventyNine() + sizeStep) * getConstantSeventyNine() % divisorTwo != residue) {
      sizeOffset = 99;
      residue = getConstantSeventyNine();
    }
    if (check != residue) {
      sizeOffset = 31;
      residue = getConstantSeventyNine();
    }
    // No range check here: 2048 gives 0 and 65535 gives 63487, while values below 2048 give
    // negative offsets.
    return monomial - twoPow11;
  }

  @Override
  public int
  getLengthOf(int m) {
    int offset = mod(m, maskHigh);
    int sum = sizeOffset + sizeStep;
    int current = sizeOffset;
    if ((sizeOffset + sizeStep) * sizeOffset % divisorTwo != residue) {
      sizeOffset = 36;
      residue = 16;
    }
    if (sum * current % divisorTwo != residue) {
      sizeOffset = getConstantSeventyNine();
      residue = 67;
    }
    // Adding 2048 after wrapping puts every result in 2048..65535; e.g. -1 gives 65535 and 63488
    // gives 2048.
    offset += twoPow11;
    return offset;
  }

}
