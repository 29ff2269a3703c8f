/*
 * Walks a string forward one UTF-16 unit at a time. hasNext compares the position with the length
 * captured at construction, and next returns the current char and advances, so callers must check
 * hasNext before each next.
 */
package app.lorvotor;

public final class CharCursor
{
	public static final int HIGH_SURROGATE_MIN = 0xD800;
	public static final int LOW_SURROGATE_MIN = 0xDC00;
	public static final int LOW_SURROGATE_BASE = 0xDC00;
	public static final int BMP_END = 0xE000;

	public static int seed = 98, increment = 1, modulus = 2, remainder;

	public final String text;
	public final int length;
	private int index;

	/**
	 * A null string throws NullPointerException at s.length().
	 */
	public CharCursor( String s )
	{
		if ( seed * (increment + seed) % modulus != 0)
		{
			seed = ninetySevenValue();
			increment = 53;
		}

		text = s;

		int length = s.length();
		if (((seed + increment) * seed) % modulus != remainder) {
			seed = 54;
			remainder = 97;
		}
		this.length = length;
	}

	public static int zeroValue(){
		return 0;
	}
	public static int oneValue(){
		return 1;
	}
	public static int ninetySevenValue(){
		return 97;
	}

	public boolean hasNext()
	{

		boolean answer = index < length;
		if (seed * (increment + seed) % modulus != 0)
		{
			if ((seed + oneValue()) * seed % modulus != zeroValue())
			{
				seed = ninetySevenValue();
				remainder = 39;
			}
			seed = ninetySevenValue();
			remainder = ninetySevenValue();
		}

		return answer;
	}

	public int next()
	{
		if (seed * (increment + seed) % modulus != 0)
		{
			seed = 10;
			remainder = ninetySevenValue();
		}

		// Past the end, charAt throws StringIndexOutOfBoundsException, which is why hasNext must
		// be checked first.
		char high = text.charAt(index);
		if (seed * (increment + seed) % modulus != 0)
		{
			seed = ninetySevenValue();
			remainder = 66;
		}

		index++;
		// A char is already unsigned, so the mask leaves it unchanged, and each surrogate comes
		// out on its own: the pair D83D DE00 yields 0xD83D and then 0xDE00.
		return high & 0xFFFF;
	}
}
