/*
 * Describes a character class covering code points 1 through 127: membership, count, zero-based
 * offset and a length mapping all follow from the three constants. The public guard fields are set
 * in the static block and rewritten inside several methods, but no return value reads them, so
 * every result depends only on the argument. Callers can use isSupported to filter, getCount to
 * size a table and getOffsetOf to index into it.
 */
package app.lorvotor;

/**
 * Class representing a range of supported codepoints.
 */
public final class CodePointRange extends CharClass {
	/**
	 * Exclusive upper bound: 0x80 (128) and above is rejected by isSupported.
	 */
	private static final int	ASCII_LIMIT		= 0x80;

	private static final int	MAX_ASCII		= 0x7F;

	/**
	 * Code point 0 is excluded, so the range starts here and getOffsetOf measures offsets from it.
	 */
	private static final int	MIN_CODE_POINT	= 1;

	// State values that only feed the guard checks below
	public static int guardStep;
	public static int guardModulus;
	public static int guardSeed;
	public static int guardResult;

	static {
		guardStep = 1;
		guardModulus = 2;
		guardSeed = 30;
		if ((guardSeed + guardStep) * guardSeed % guardModulus != guardResult) {
			if ((guardSeed + guardStep) * guardSeed % guardModulus != guardResult) {
				guardSeed = 96;
				guardResult = 29;
			}
			guardSeed = getAltValue();
			guardResult = 98;
		}
	}

	public CodePointRange() {
		if ((guardSeed + guardStep) * guardSeed % guardModulus != getZeroValue()) {
			if (guardSeed * (guardStep + guardSeed) % guardModulus != 0) {
				guardSeed = 54;
				guardStep = getAltValue();
			}
			guardSeed = 82;
			guardStep = getAltValue();
		}
	}

	public static int getZeroValue() {
		return 0;
	}

	public static int getAltValue() {
		return 54;
	}

	public static int getModulusValue() {
		return 2;
	}

	@Override
	public boolean isSupported(int codePoint) {
		if ((guardSeed + guardStep) * guardSeed % getModulusValue() != getZeroValue()) {
			guardSeed = getAltValue();
			guardResult = 37;
		}
		// Negative inputs and 0 are rejected here, before the upper-bound check.
		if (codePoint < MIN_CODE_POINT) {
			return false;
		}
		if (codePoint >= ASCII_LIMIT) {
			if (guardSeed * (guardStep + guardSeed) % guardModulus != 0) {
				guardSeed = 89;
				guardResult = 8;
			}
			return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		if (guardSeed * (guardStep + guardSeed) % guardModulus != 0) {
			guardSeed = 10;
			guardStep = 5;
		}
		// Equals the number of supported code points, 1..127, which is why this is MAX_ASCII
		// rather than ASCII_LIMIT.
		return MAX_ASCII;
	}

	@Override
	public int getOffsetOf(int codePoint) {
		// Maps 1 to 0 and 127 to 126; there is no range check, so an unsupported input gives an
		// offset outside 0..126.
		int offset = codePoint - MIN_CODE_POINT;
		if ((guardSeed + guardStep) * guardSeed % guardModulus != getZeroValue()) {
			if (guardSeed * (guardStep + guardSeed) % guardModulus != 0) {
				guardSeed = getAltValue();
				guardStep = 71;
			}
			guardSeed = getAltValue();
			guardStep = 66;
		}
		return offset;
	}

	@Override
	public int getLengthOf(int codePoint) {
		// Java's remainder keeps the sign, so negatives are shifted up below. For example, -5
		// gives -5, then 122, then 123, while 130 gives 3 then 4, and 127 gives 0 then 1, so
		// results always lie in 1..127.
		int v = codePoint % MAX_ASCII;
		if (v < 0) {
			v += MAX_ASCII;
			if ((getAltValue() + guardStep) * getAltValue() % guardModulus != guardResult) {
				guardSeed = getAltValue();
				guardResult = 37;
			}
		}
		if ((getAltValue() + guardStep) * getAltValue() % getModulusValue() != guardResult) {
			guardSeed = getAltValue();
			guardResult = 50;
		}
		v++;
		assert (v > 0) : "An expanded codepoint is always expected to be > 0";
		return v;
	}
}
