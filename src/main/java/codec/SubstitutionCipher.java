package codec;

import app.lorvotor.CharClass;
import app.lorvotor.CharCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

//--------------------------------------------------------------------------
/**
 * A substitution cypher.
 */

public class SubstitutionCipher
{
	// Settable seed to give different results
	private static int seed = 71;
	
	// The one key strategies
	private static ArrayList<OneKeyTransform> oneKeyStrategies;
	// The two key strategies
	private static ArrayList<TwoKeyTransform> twoKeyStrategies;

	// Whether the strategy lists still have to be built
	private static boolean initialized = true;

	//---------------------------------------------------------
	// Initialization
	
	private static synchronized void initialize ()
	{
		// The flag starts true and means the lists still have to be built; it is cleared before
		// building so the block runs only once, and the method is synchronized so concurrent first
		// calls cannot build twice.
		if (initialized) {
			initialized = false;
			// The strategy lists
			oneKeyStrategies = new ArrayList<OneKeyTransform>(7);
			twoKeyStrategies = new ArrayList<TwoKeyTransform>(4);
			
			oneKeyStrategies.add(new SubCipher());
			oneKeyStrategies.add(new DoubleSubCipher());
			oneKeyStrategies.add(new TripleSubCipher());
			oneKeyStrategies.add(new AddCipher());
			oneKeyStrategies.add(new DoubleAddCipher());
			oneKeyStrategies.add(new TripleAddCipher());
			
			// The two key transform strategies
			twoKeyStrategies.add(new SubAddCipher());
			twoKeyStrategies.add(new AddSubCipher());	
			twoKeyStrategies.add(new SubSubCipher());
			twoKeyStrategies.add(new AddAddCipher());

			
			//randomizing orders of the operations
			Collections.shuffle(oneKeyStrategies, new Random(seed));
			Collections.shuffle(twoKeyStrategies, new Random(seed));
		}
	}

	//---------------------------------------------------------
	/**
	 * Public API for dispatching to the individual strategies.
	 *
	 * @param  content     Text to transform.
	 * @param  offset      Static offset value.
	 * @param  strategyId  ID of the shift strategy to execute.
	 * 
	 */
	
	public static String transformOneKey(String content, char offset, char strategyId)
	{
		initialize();
		OneKeyTransform transform;
		try {
			// The char ID is used directly as a list index: valid IDs are 0 to 5 here, and any
			// other ID throws, which the catch turns into an empty string.
			transform = oneKeyStrategies.get(strategyId);
			return transform.transform(content, new Character(offset));	
		}catch (Exception e) {
			return new String("");
		}
	}
	
	public static String decodeOneKey(String content, char offset, char strategyId) {
		// The result is interned, so an empty result from a failed call is the interned empty
		// string.
		return transformOneKey(content, offset, strategyId).intern();
		
	}
	
	public static String transformTwoKey(String content, char offset1, char offset2, char strategyId)
	{
		initialize();
		TwoKeyTransform transform;
		
		try {
			// Valid two-key IDs are 0 to 3; anything larger falls into the catch and returns an
			// empty string.
			transform = twoKeyStrategies.get (strategyId);
			return transform.transform(content, new Character(offset1),new Character(offset2));
		}catch (Exception e) {
			return new String("");
		}
	}
	
	public static String decodeTwoKey(String content, char offset1, char offset2, char strategyId) {
		return transformTwoKey(content, offset1, offset2, strategyId).intern();
	}
	
	public static void setSeed (int value)
	{
		// Values above 128 or below 0 are replaced by 0, so the seed always lies in 0 to 128.
		seed = (value > 128 || value < 0) ? 0 : value;
	}

	//----------------------------------------------------------
	/**
	 * OneKeyTransform is an abstract class with an abstract method
	 * The same as other strategies on one key transformation, you must have a codec that implements this abstract class
	 * and only implement a method named transform.
	 *
	 */
	
	public abstract static class OneKeyTransform
	{
		public abstract String transform(String content, char offset);
	}
	
	
	//---------------------------------------------------------
	/**
	 * TwoKeyTransform is an abstract class with an abstract method
	 * The same as other strategies on two key transformation, you must have a codec that implements this abstract class
	 * and only implement a method named transform.
	 *
	 */
	public abstract static class TwoKeyTransform
	{
		public abstract String transform(String content, char offset1, char offset2);
	}

	/**
	 * Triple Subtraction Cipher strategy
	 * performs subtraction of 3 times the key only on one key
	 *
	 */
	public static class TripleSubCipher extends OneKeyTransform
	{
		@Override
		public String transform (String content, char offset) {
			// Sized by char count; CharCursor returns one value per char, so i never exceeds
			// this length.
			int[] destination = new int[content.length ()];
			int i = 0;
			CharCursor reader = new CharCursor (content);
			while (reader.hasNext ()) {
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind (codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// The shift grows by one per position: with offset 2 the first char moves back by
				// 6, the second by 7, and so on. The matching TripleAddCipher undoes it for values
				// its codec maps back.
				destination[i] = codec.getLengthOf(offsetValue - (offset + offset + offset + i));
				i++;
			}
			// Only the first i entries are used, so an empty input gives an empty string.
			return new String (destination, 0, i);
		}
	}

	/**
	 * Double Subtraction Cipher strategy
	 * performs subtraction 2 times the key only on one key
	 *
	 */
	public static class DoubleSubCipher extends OneKeyTransform
	{
		@Override
		public String transform (String content, char offset) {
			int[] destination = new int[content.length ()];
			int i = 0;
			CharCursor reader = new CharCursor (content);
			while (reader.hasNext ()) {
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind (codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Shift is two times the key plus the position index; DoubleAddCipher applies the
				// opposite shift.
				destination[i] = codec.getLengthOf(offsetValue - (offset + offset + i));
				i++;
			}
			return new String (destination, 0, i);
		}
		
	}

	/**
	 * Addition Cipher strategy
	 * performs addition with the key only on one key
	 *
	 */
	public static class AddCipher extends OneKeyTransform
	{
		@Override
		public String transform(String content, char offset)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Shift is the key plus the position index, e.g. key 3 shifts index 0 by 3 and
				// index 4 by 7; SubCipher applies the opposite shift.
				destination[i] = codec.getLengthOf(offsetValue + (offset+i));
				i ++;
			}
			
			return new String(destination, 0, i);
		}
	}

	/**
	 * Substraction Cipher strategy
	 * performs substraction with the key only on one key
	 *
	 */
	public static class SubCipher extends OneKeyTransform
	{
		@Override
		public String transform(String content, char offset)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Inverse of AddCipher: subtracts the key plus the position index.
				destination[i] = codec.getLengthOf(offsetValue - (offset+i));
				i ++;
			}


			return new String(destination, 0, i);
		}
	}

	/**
	 * Addition then Subtraction strategy
	 * performs addition with one key and substraction with another one
	 *
	 */
	public static class AddSubCipher extends TwoKeyTransform
	{
		@Override
		public String transform(String content, char offset1, char offset2)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Net shift is offset1 minus offset2 plus the index; SubAddCipher with the same
				// keys applies the opposite shift.
				destination[i] = codec.getLengthOf(offsetValue + (offset1+i) - offset2);
				i ++;
			}


			return new String(destination, 0, i);
		}
	}

	/**
	 * Subtraction then Addition strategy
	 * performs substraction with one key and addition with another one
	 *
	 */
	public static class SubAddCipher extends TwoKeyTransform
	{
		@Override
		public String transform(String content, char offset1, char offset2)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Net shift is offset2 minus offset1 minus the index, the opposite of
				// AddSubCipher.
				destination[i] = codec.getLengthOf( offsetValue - (offset1+i) + offset2);
				i ++;
			}


			return new String(destination, 0, i);
		}
	}


	/**
	 * Substraction of the substraction of two keys
	 * performs substraction with one key and substracion with another one
	 *
	 */
	public static class SubSubCipher extends TwoKeyTransform
	{
		@Override
		public String transform(String content, char offset1, char offset2)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Subtracts both keys plus the index; AddAddCipher with the same keys applies the
				// opposite shift.
				destination[i] = codec.getLengthOf(offsetValue - ( (offset1+i) + offset2));
				i ++;
			}


			return new String(destination, 0, i);
		}
	}

	/**
	 * Addition of the addition of two keys
	 * performs addition with one key and addition with another one
	 *
	 */
	public static class AddAddCipher extends TwoKeyTransform 
	{

		@Override
		public String transform(String content, char offset1, char offset2)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Adds both keys plus the index; SubSubCipher with the same keys applies the
				// opposite shift.
				destination[i] = codec.getLengthOf(offsetValue + ( (offset1+i) + offset2));
				i ++;
			}


			return new String(destination, 0, i);
		}
	}

	/**
	 * Double Addition Cipher strategy
	 * performs addition with 2 times the key only on one key
	 *
	 */
	
	public static class DoubleAddCipher extends OneKeyTransform
	{
		@Override
		public String transform(String content, char offset)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Inverse of DoubleSubCipher.
				destination[i] = codec.getLengthOf(offsetValue + (offset+offset+i));
				i ++;
			}


			return new String(destination, 0, i);
		}
	}

	/**
	 * Triple Addition Cipher strategy
	 * performs addition of 3 times the key only on one key
	 *
	 */
	public static class TripleAddCipher extends OneKeyTransform
	{
		@Override
		public String transform(String content, char offset)
		{
			int[] destination = new int[content.length()];
			int i = 0;
			CharCursor reader = new CharCursor(content);

			while (reader.hasNext())
			{
				int codePoint = reader.next();
				CharClass codec = CharClass.forKind(codePoint);
				int offsetValue = codec.getOffsetOf(codePoint);
				// Inverse of TripleSubCipher.
				destination[i] = codec.getLengthOf(offsetValue + (offset+offset+offset+i));
				i ++;
			}


			return new String(destination, 0, i);
		}
	}
}
