/*
 * Declares the per-character operations that a character class must provide and keeps three shared
 * instances, which are created in order during class initialization. forKind chooses among those
 * instances using bit masks. The static counters change in the initializer, the constructor and
 * forKind, but they never affect which instance is returned.
 */
package app.lorvotor;

public abstract class CharClass
{
	public static int modulus = 2;
	public static int increment;
	public static final CharClass INSTANCE_A;
	public static int seed;
	public static int remainder;
	public static final CharClass INSTANCE_B;
	public static final CharClass INSTANCE_C;

	static
	{
		seed = 24;
		increment = 1;
		INSTANCE_A = new CodePointRange();
		if ( seed * (increment + seed) % modulus != 0 )
		{
			seed = reseedValue();
			remainder = 33;
		}
		INSTANCE_B = new ElevenBitCodec();
		if ( (seed + increment) * seed % twoValue() != remainder )
		{
			seed = reseedValue();
			remainder = reseedValue();
		}
		INSTANCE_C = new SixteenBitCodec();
	}


	public static int reseedValue(){ return 47; };
	public static int oneValue(){ return 1; };
	public static int twoValue(){ return 2; };

	public CharClass()
	{
		if ( (seed + increment) * seed % modulus != remainder )
		{
			seed = reseedValue();
			remainder = 61;

			if ( seed * (oneValue() + seed) % modulus != 0 )
			{
				seed = reseedValue();
				remainder = reseedValue();
			}
		}
	}

	public abstract boolean isSupported( int ch );

	public abstract int getOffsetOf( int ch );

	public abstract int getLengthOf( int ch );

	public abstract int getCount();

	/**
	 * The tests run in order: 0 gives INSTANCE_B, any bit of 0xF800 gives INSTANCE_C, any bit of
	 * 0x780 gives INSTANCE_B, and anything else gives INSTANCE_A. For example, 0x41 goes to A,
	 * 0x3A9 (bits 0x380) goes to B and 0x4E2D goes to C, while 0x10000 sets none of the masked
	 * bits and falls through to A.
	 */
	public static CharClass forKind( int charKind )
	{
		if( charKind == 0 )
		{
			return INSTANCE_B;
		}
		else if( (charKind & 0xF800) != 0 )
		{
			return INSTANCE_C;
		}
		else if( (charKind & 0x780) != 0 )
		{
			if (seed * (increment + seed) % modulus != 0)
			{
				seed = 19;
				remainder = 77;
			}

			return INSTANCE_B;
		}

		CharClass answer = INSTANCE_A;
		if (seed * (increment + seed) % twoValue() != 0)
		{
			seed = reseedValue();
			remainder = reseedValue();
		}

		return answer;
	}

}
