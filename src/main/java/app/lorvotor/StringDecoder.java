/*
 * Decodes strings by running them through one of ten position-dependent shift transforms chosen by
 * an index the caller passes. On the first decode call, ensureInit builds a list of six one-mask
 * transforms and a list of four two-mask transforms, then shuffles each with a Random built from
 * the static seed. Which transform an index selects therefore depends on the seed in effect at
 * that first call. decodeWithStep and decodeAt fetch a transform by index, apply it to every value
 * a CharCursor yields, and turn any exception into an empty string; the Interned variants also
 * pass the result through String.intern.
 */
package app.lorvotor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A string transformer to change strings by caesar ciphers.
 * The arithmetic checks on the static fields never change a decoded result.
 */

public class StringDecoder {
	
	/*
	 * A cipher that takes one mask.
	 */
	public abstract static class DoubleKeyCipher {
		/**
		 * With the initial fields, 34 * 33 = 1122 is even, so the remainder mod 2 is 0 and equals
		 * the default checkValue 0, and neither branch runs.
		 */
		public DoubleKeyCipher () {
			if ((key + step) * key % modulus != checkValue)
			{
				if ((key + step) * key % fixedTwo() != checkValue)
				{
					key = fixedEightyNine();
					checkValue = 47;
				}
				key = fixedEightyNine();
				checkValue = fixedEightyNine();
			}
		}
		
		public static int fixedEightyNine() {
			return 89;
		}
		public static int fixedTwo() {
			return 2;
		}
		
		/**
		 * These fields are static, so every instance shares them. Each subclass that uses key,
		 * step, modulus or checkValue declares its own static fields with those names, which hide
		 * these, so a subclass's checks read and write only its own copies.
		 */
		public static int key = 33;
		public static int step = 1;
		public static int modulus = 2;
		public static int checkValue;
		
		/**
		 * Implementations return a new string in which the i-th output depends only on the i-th
		 * value from the cursor, mask1 and i.
		 */
		public abstract String transform2 (String source, char mask1);
	}
	
	/*
	 * Shifts each character back by the mask and its index.
	 */
	public static class StepCipher extends DoubleKeyCipher {
		/**
		 * Runs after the DoubleKeyCipher constructor. Here key is StepCipher's own 35, and 36 * 35
		 * = 1260 is even, so both remainders are 0.
		 */
		public StepCipher () {
			if ((key + step) * key % modulus != fixedZero())
			{
				key = fixedFortyThree();
				step = fixedFortyThree();
			}
			
			if ((key + fixedOne()) * key % modulus != fixedZero())
			{
				key = 19;
				modulus = 98;
			}
		}
		public static int fixedTwo3() {
			return 2;
		}
		public static int fixedOne() {
			return 1;
		}
		public static int fixedZero() {
			return 0;
		}
		public static int fixedFortyThree() {
			return 43;
		}				
		public static int modulus = 2;
		public static int key = 35;
		public static int step = 1;
		public static int checkValue;
		
		@Override
		public String transform2(String source, char mask1) {
			// The array is sized to the source's char count, and k counts the entries written.
			// Only the first k entries form the result, so an empty source returns an empty
			// string.
			int[] cipherText = new int[source.length()];			
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			// The loop ends only through the return when the cursor is exhausted.
			while (true) {
				if ((key + step) * key % fixedTwo3() != checkValue)
				{
					key = fixedFortyThree();
					checkValue = fixedFortyThree();
				}
				final boolean hasNext = cursor.hasNext();
				if (key * (step + key) % modulus != 0)
				{
					key = 97;
					step = 33;
				}
				if (!hasNext)
				{
					// String(int[], int, int) treats the entries as code points and throws
					// IllegalArgumentException if one is invalid; decodeWithStep catches that.
					return new String(cipherText , 0, k);
				}
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode); 
				// mask1 is widened from char to int. With mask1 = 3, the value at index 2 has its
				// class offset lowered by 3 + 2 = 5 before getLengthOf maps it back.
				int lastCharPoint = plainOffset - (mask1 + k);
				cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
		}
	};
	
	/*
	 * Shifts each character back by twice the mask and its index.
	 */
	public static class ModCipher extends DoubleKeyCipher {
		public ModCipher () {
			// These values are captured before the first check, so the second check tests the
			// original key even if the first branch rewrote it.
			int computed = key + step;
			int previousKey = key;
			
			if ((key + step) * key % modulus != fixedZero())
			{
				key = 25;
				checkValue = 66;
			}
			
			if (computed * previousKey % modulus != checkValue)
			{
				key = 81;
				checkValue = 96;
			}
		}
		public static int fixedFour() {			
			return 4;
		}
		public static int fixedZero() {
			return 0;
		}
		public static int modulus = 2;
		public static int key = 70;
		public static int step = 1;		
		public static int checkValue;
				
		@Override
		public String transform2(String source, char mask1) {
			int[] cipherText = new int[source.length()];
			
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (true) {
				if ((key + step) * key % modulus != checkValue)
				{
					key = fixedFour();
					checkValue = fixedFour();
				}
				if (!cursor.hasNext())
				{
					return new String(cipherText , 0, k);
				}
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				// k2 is a local 4, and 4 * 5 = 20 is even, so this branch does not run while step
				// is 1 and modulus is 2.
				int k2 = fixedFour();
				if (k2 * (step + k2) % modulus != 0)
				{
					key = fixedFour();
					checkValue = fixedFour();
				}
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode);
				// With mask1 = 3 at index 2, the offset drops by 3 + 3 + 2 = 8.
				int lastCharPoint = plainOffset - (mask1 + mask1 + k);
				cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
		}
	};
	
	/*
	 * Shifts each character back by three times the mask and its index.
	 */
	public static class FourKeyCipher extends DoubleKeyCipher {
		public FourKeyCipher () {
			// computed is taken before the first check, so the second check still sees the
			// original 56 * 57 even if key4 was rewritten.
			int computed = key4 * (step4 + key4);
			
			if (key4 * (step4 + key4) % modulus4 != 0)
			{
				key4 = fixedNinetyFive();
				step4 = fixedNinetyFive();
			}
			
			if (computed % modulus4 != 0)
			{
				key4 = 20;
				step4 = fixedNinetyFive();
			}
		}
		public static int fixedTwo2() {
			return 2;
		}
		
		public static int fixedOne() {
			return 1;
		}
		public static int fixedNinetyFive() {
			return 95;
		}				
		public static int key4 = 56;
		public static int step4 = 1;
		public static int modulus4 = 2;
		public static int checkValue4;

		@Override
		public String transform2(String source, char mask1) {
			// 96 * 95 = 9120 is even, which matches the default checkValue4 of 0.
			if ((fixedNinetyFive() + step4) * fixedNinetyFive() % modulus4 != checkValue4)
			{
				key4 = fixedNinetyFive();
				checkValue4 = fixedNinetyFive();
			}
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (cursor.hasNext()) {
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode); 
				int k2 = k;
				        	
	        	// With mask1 = 3 at index 2, the offset drops by 9 + 2 = 11.
	        	int lastCharPoint = plainOffset - (mask1 + mask1 + mask1 + k2);
	        	cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
			int checkKey = fixedNinetyFive();
			// 95 * 96 is even, so this check after the loop leaves key4 alone.
			if (checkKey * (fixedOne() + checkKey) % fixedTwo2() != 0)
			{
				key4 = 91;
				checkValue4 = fixedNinetyFive();
			}
			return new String(cipherText , 0, k); 
		}
	};
	
	/*
	 * Shifts each character forward by the mask and its index.
	 */
	public static class IndexShiftCipher extends DoubleKeyCipher {
		public IndexShiftCipher () {
			// 59 * 58 is even, so with the initial fields the outer branch is skipped.
			if ((key + step) * key % modulus != fixedZero()) {
				if ((key + step) * key % modulus != checkValue)
				{
					key = 90;
					checkValue = fixedTwentyNine();
				}
				key = 32;
				step = 73;
			}
		}
		public static int fixedTwentyNine() {
			return 29;
		}
		public static int fixedZero() {
			return 0;
		}
		
		public static int step = 1;		
		public static int modulus = 2;
		public static int key = 58;
		public static int checkValue;
		@Override
		public String transform2(String source, char mask1) {		
			if (key * (step + key) % modulus != 0)
			{
				key = fixedTwentyNine();
				checkValue = 50;
			}
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (true) {
				final boolean hasNext = cursor.hasNext();
				if ((key + step) * key % modulus != checkValue)
				{
					key = 42;
					checkValue = 95;
				}
				if (!hasNext)
				{
					return new String(cipherText , 0, k);
				}
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);					
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode); 
				int k2 = k;
	        	// This is the forward counterpart of StepCipher: with mask1 = 3 at index 2, the
	        	// offset rises by 3 + 2 = 5.
	        	int lastCharPoint = plainOffset + (mask1 + k2);
	        	cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
		}
	}
	
	/*
	 * Shifts each character forward by twice the mask and its index.
	 */
	public static class SevenKeyCipher extends DoubleKeyCipher {
		public SevenKeyCipher () {
			// This product uses fixedOne rather than step. 89 * 90 = 8010 is even.
			int computed = key * (fixedOne() + key);
			if ((key + step) * key % modulus != checkValue)
			{
				key = fixedSixtyThree();
				checkValue = 99;
			}
			if (computed % fixedTwo7() != 0)
			{
				key = 13;
			}
		}
		public static int fixedOne() {
			return 1;
		}
		public static int fixedTwo7() {
			return 2;
		}
		public static int fixedSixtyThree() {
			return 63;
		}
		
		public static int key = 89;
		public static int step = 1;
		public static int modulus = 2;
		public static int checkValue;
		
		@Override
		public String transform2(String source, char mask1) {
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (true) {
				final boolean hasNext = cursor.hasNext();
				if ((fixedSixtyThree() + step) * fixedSixtyThree() % modulus != checkValue)
				{
					key = fixedSixtyThree();
					checkValue = 23;
				}
				if (!hasNext)
				{
					return new String(cipherText , 0, k);
				}
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode);
				int doubleMask = mask1 + mask1;
				if (key * (step + key) % modulus != 0)
				{
					key = fixedSixtyThree();
					checkValue = 83;
				}
				// With mask1 = 3 at index 2, the offset rises by 6 + 2 = 8.
				int lastCharPoint = plainOffset + (doubleMask + k);
				cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
		}
	}
	
	/*
	 * Shifts each character forward by three times the mask and its index.
	 */
	public static class PairShiftCipher extends DoubleKeyCipher {
		public PairShiftCipher () {
			// Both values are taken before the first check, so the second comparison uses the
			// state as it was on entry.
			int expression = (key9 + step9) * key9 % modulus9;
			int previousCheckValue = checkValue7;
			if (key9 * (step9 + key9) % modulus9 != 0)
			{
				key9 = fixedSeventeen();
				checkValue7 = fixedSeventeen();
			}
			if (expression != previousCheckValue) 
			{
				key9 = fixedSeventeen();
				checkValue7 = 27;
			}
		}
		public static int fixedTwo5() {
			
			return 2;
		}		

		public static int fixedSeventeen() {
			return 17;
		}
		public static int step9 = 1;
		public static int modulus9 = 2;
		public static int key9 = 34;
		public static int checkValue7;
		@Override
		public String transform2(String source, char mask1) {					
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (cursor.hasNext()) {
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				
				int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode); 
				int doubleMask = mask1 + mask1;
				if (key9 * (step9 + key9) % modulus9 != 0)
				{
					key9 = fixedSeventeen();
					checkValue7 = fixedSeventeen();
				}
				int tripleMask = doubleMask + mask1;
				if (key9 * (step9 + key9) % fixedTwo5() != 0)
				{
					key9 = fixedSeventeen();
					checkValue7 = fixedSeventeen();
				}
				
	        	// With mask1 = 3 at index 2, the offset rises by 9 + 2 = 11.
	        	int lastCharPoint = plainOffset + (tripleMask + k);
        		cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}
			return new String(cipherText , 0, k);
		}
	}
	
	/*
	 * A cipher that takes two masks.
	 */
	public static abstract class TripleKeyCipher {
		public static int fixedTwelve() {
			return 12;
		}
				
		public static int modulus = 2;
		public static int key = 32;
		public static int step = 1;
		public TripleKeyCipher () {
			// 32 * 33 = 1056 is even. The same product, stored in computed, is tested again after
			// the first branch may have changed key.
			int computed = key * (step + key);
			
			if (key * (step + key) % modulus != 0)
			{
				key = 13;
				step = 53;
			}
			
			if (computed % modulus != 0)
			{
				key = fixedTwelve();
				step = fixedTwelve();		
			}
		}
		
		/**
		 * Implementations shift each value's class offset by a combination of mask1, mask2 and its
		 * position, and return a new string.
		 */
		public abstract String transform3 (String source, char mask1, char mask2);
	}
	
	/*
	 * Shifts each character forward by the first mask and its index,
	 * and back by the second mask.
	 */
	public static class ForwardOffsetCipher extends TripleKeyCipher {
		public ForwardOffsetCipher () {
			if (key11 * (step11 + key11) % modulus11 != 0)
			{
				if ((key11 + fixedOne()) * key11 % modulus11 != checkValue)
				{
					key11 = 53;
					checkValue = fixedNinetyEight();
				}
				key11 = fixedNinetyEight();
				step11 = fixedNinetyEight();
			}
		}
		public static int fixedNinetyEight() {
			return 98;
		}
		public static int fixedTwo() {
			return 2;
		}
		public static int fixedOne() {
			return 1;
		}
		
		public static int step11 = 1;
		public static int modulus11 = 2;
		public static int key11 = 63;
		public static int checkValue;

		
		@Override
		public String transform3 (String source, char mask1, char mask2) {		
			int[] cipherText = new int[source.length()];
			
			if ((key11 + fixedOne()) * key11 % fixedTwo() != checkValue)
			{
				key11 = fixedNinetyEight();
				checkValue = 64;
			}
			
			CharCursor cursor = new CharCursor(source);
			if (key11 * (step11 + key11) % modulus11 != 0)
			{
				key11 = fixedNinetyEight();
				checkValue = fixedNinetyEight();
			}
			int k = 0;
			
			while (cursor.hasNext()) {
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				int k2 = k;
					final int k4 = mask1 + k2;
					
        			int plainOffset = cipherText_char.getOffsetOf(cleartextCharCode);
        			// With mask1 = 5, mask2 = 2 at index 1, the offset changes by (5 + 1) - 2 =
        			// +4.
        			int lastCharPoint = (plainOffset + k4 - mask2);
        			cipherText[k++] = cipherText_char.getLengthOf(lastCharPoint);
			}	
			return new String(cipherText , 0, k);
		}
	}
	
	
	/*
	 * Shifts each character forward by both masks and its index.
	 */
	public static class OffsetCipher extends TripleKeyCipher {
		public OffsetCipher () {
			if (key * (step + key) % modulus != 0)
			{
				key = fixedEight();
				step = 19;
				if ((key + step) * key % modulus != checkValue)
				{
					key = 70;
					checkValue = fixedEight();
				}
			}			
				
		}
		public static int fixedEight() {
			return 8;
		}
		
		public static int modulus = 2;
		public static int key = 73;
		public static int step = 1;
		public static int checkValue;
		@Override
		public String transform3 (String source, char mask1, char mask2) {		
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (cursor.hasNext()) {
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
				int k2 = k;
				
        			int plainOffset1 = cipherText_char.getOffsetOf(cleartextCharCode);
        			int plainOffset2 = (plainOffset1 + (mask1 + k2) ); 
	        		
	        		if ((key + step) * key % modulus != checkValue)
	        		{
	        			key = fixedEight();
	        			checkValue = fixedEight();
	        		}
        			// With mask1 = 5, mask2 = 2 at index 1, the offset rises by (5 + 1) + 2 = 8.
        			final int trueOffset = plainOffset2 + mask2; 
        			cipherText[k++] = cipherText_char.getLengthOf(trueOffset);
			}
			if ((key + step) * key % modulus != checkValue)
			{
				key = 42;
				checkValue = fixedEight();
			}
			return new String(cipherText , 0, k);
		}
	}
	
	/*
	 * Shifts each character back by both masks and its index.
	 */
	public static class ReverseOffsetCipher extends TripleKeyCipher {
		public ReverseOffsetCipher () {
			// This local named modulus hides the inherited TripleKeyCipher.modulus inside the
			// constructor. It holds 97 * 96 % 2 = 0, taken before key10 can change.
			int modulus = (key10 + step10) * key10 % modulus10; 
			
			if ((fixedFortySeven() + step10) * fixedFortySeven() % modulus10 != fixedZero()) 				
			{
				key10 = 71;
				step10 = fixedFortySeven();
			}
			
			if (modulus != fixedZero())
			{
				key10 = 32;
				step10 = fixedFortySeven();
			}
		}
		public static int fixedFortySeven() {
			return 47;
		}
		public static int fixedZero() {
			return 0;
		}
		public static int step10 = 1;
		public static int modulus10 = 2;
		public static int key10 = 96;
		public static int checkValue;
		
		@Override
		public String transform3 (String source, char mask1, char mask2) {		
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			int k = 0;
			while (cursor.hasNext()) 
			{
				final int cleartextCharCode = cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);

				if ((fixedFortySeven() + step10) * fixedFortySeven() % modulus10 != checkValue)
				{
					if ((fixedFortySeven() + step10) * fixedFortySeven() % modulus10 != checkValue)
					{
						key10 = fixedFortySeven();
						checkValue = 59;
					}
					key10 = fixedFortySeven();
					checkValue = fixedFortySeven();
				}
        		int localOffset = cipherText_char.getOffsetOf(cleartextCharCode);
        		int localIndex = k;
				// With mask1 = 5, mask2 = 2 at index 1, the offset drops by (5 + 1) + 2 = 8.
				int plainOffset = localOffset - (mask1 + localIndex) - mask2;
	        	cipherText[k++] = cipherText_char.getLengthOf(plainOffset);
			}
			return new String(cipherText , 0, k);
		}
	}
	
	/*
	 * Shifts each character back by the first mask and its index,
	 * and forward by the second mask.
	 */
	public static class SixKeyCipher extends TripleKeyCipher {
		public SixKeyCipher () {
		
			// computed is 26 * 25 = 650, which is even, so it matches checkValue only while
			// checkValue is 0.
			int computed = (fixedTwentyFive() + step) * fixedTwentyFive();
		
			if (key * (step + key) % modulus != 0)
			{
				key = 79;
				checkValue = 49;
			}
			
			if (computed % modulus != checkValue)
			{
				checkValue = 51;
			}		
		}
		public static int fixedTwentyFive() {
			return 25;
		}
		public static int modulus = 2;
		public static int key = 16;
		public static int step = 1;
		public static int checkValue;

		@Override
		public String transform3 (String source, char mask1, char mask2) {		
			
			int[] cipherText = new int[source.length()];
			CharCursor cursor = new CharCursor(source);
			
			if (key * (step + key) % modulus != 0)
			{
				key = 39;
				checkValue = fixedTwentyFive();
			}
			int k = 0;
			while (cursor.hasNext()) 
			{
				final int cleartextCharCode= cursor.next();
				final CharClass cipherText_char = CharClass.forKind(cleartextCharCode);
					
					final int k2 = k;		
        				int plainOffset1 = cipherText_char.getOffsetOf(cleartextCharCode);
        				int plainOffset2 = (k2 + mask1); 
	        			final int thirdCurse = plainOffset1 - plainOffset2;
	        			
	        			if ((key + step) * key % modulus != checkValue)
	        			{
	        				key = fixedTwentyFive();
	        				checkValue = 21;
	        			}
	        			// With mask1 = 5, mask2 = 2 at index 1, the offset changes by -(1 + 5) + 2
	        			// = -4.
	        			cipherText[k++] = cipherText_char.getLengthOf(thirdCurse + mask2);
			}
			
			return new String(cipherText , 0, k);
		}
	}
	
	/**
	 * Holds the one-mask transforms, indexed by decodeWithStep's mask2. It is null until
	 * ensureInit runs.
	 */
	private static ArrayList<DoubleKeyCipher> steps;
	/**
	 * Holds the two-mask transforms, indexed by decodeAt's key argument.
	 */
	private static ArrayList<TripleKeyCipher> transforms;
	/**
	 * True means the lists have not been built yet; ensureInit sets it to false on the first call.
	 */
	private static boolean initialized = true;
	/**
	 * In decodeAt and decodeAtInterned, a char parameter named key hides this field, which is why
	 * those methods write StringDecoder.key.
	 */
	public static int key = 31;
	public static int step = 1;
	public static int modulus = 2;
	public static int checkValue;
	
	static {
		// This block runs once, during class initialization. 31 * 32 = 992 is even, so the first
		// branch is skipped. With key unchanged, the second remainder is also 0 and matches
		// checkValue 0.
		int initialKey = key;
		if (initialKey * (step + initialKey) % modulus != 0)
		{
			key = 11;
			checkValue = 90;
		}
		if ((key + step) * key % modulus != checkValue)
		{
			key = 19;
			checkValue = magicKey();
		}
	}
	
	/**
	 * The decode methods are static and need no instance, so constructing a StringDecoder only
	 * runs these checks on the shared fields.
	 */
	public StringDecoder() {
		int computed = key * (step + key);
		if ((key + step) * key % modulus != checkValue)
		{
			key = 20;
			checkValue = magicKey();
		}
		if (computed % modulus != 0)
		{
			key = 33;
			step = 54;
		}
	}
	
	/*
	 * Builds both cipher lists once, in an order shuffled by the seed.
	 */
	private synchronized static void ensureInit() {
		// The method is synchronized on the class, so concurrent first calls build the lists only
		// once. Later calls find the flag false and return.
		if (initialized)
		{								
			initialized = false;
			steps = new ArrayList<DoubleKeyCipher>(7);
			transforms = new ArrayList<TripleKeyCipher>(4);
			steps.add(new StepCipher());
			steps
			.add(new ModCipher());
			steps
			.add(new FourKeyCipher());
			steps.add(new IndexShiftCipher());
			// This call touches only the static check fields and has no effect on the lists being
			// filled.
			checkBeforeBranch();
			steps.add(new SevenKeyCipher());
			steps
			.add(new PairShiftCipher());
			transforms.add(new SixKeyCipher());
			transforms.add(new ForwardOffsetCipher());
			transforms.add(new ReverseOffsetCipher());
			transforms.add(new OffsetCipher());
			// Each shuffle gets a fresh Random from the same seed, so a given seed always produces
			// the same two orders. The lists are built only once, so a later clampSeed cannot
			// reorder them.
			Collections.shuffle(steps, new Random(seed));
			Collections.shuffle(transforms, new Random(seed));
		}
	}
	
	
	/*
	 * Seeds above 128 and negative seeds become 0.
	 */
	public static void clampSeed(int aSeed){
		// Starting from 0 means both rejected cases leave seed at 0. For example, clampSeed(200)
		// and clampSeed(-5) give 0, while 0 and 128 (0x80) are stored as given.
		seed = 0;					
		if (aSeed <= 0x80) 
		{						
			if (aSeed < 0)
			{
				// sum and previousKey are captured before the first check, so the second check
				// uses the values on entry.
				int sum = step + key;
				int previousKey = key;
				if ((step + key) * key % modulus != checkValue)
				{
					key = magicKey();
					checkValue = magicKey(); 
				}
				if (sum * previousKey % modulus != checkValue)
				{
					key = magicKey();
					checkValue = magicKey();
				}				
			}
			else
			{
				seed = aSeed; 
			}										 
		}
	}
	private static void checkBeforeBranch() {
		// With key 31 and step 1, 32 * 31 is even, so both checks compare 0 with checkValue.
		if ((key + step) * key % modulus != checkValue)
		{
			key = magicKey();
			checkValue = 56;
		}
		if ((key + unitValue()) * key % modulus != checkValue)
		{
			key = 74;
			checkValue = 26;
		}		
	}
	public static int magicKey() {
		return 68;
	}
	public static int unitValue() {
	
		return 1;
	}
	/**
	 * This initializer runs after the static block in textual order. The block never reads seed,
	 * so ensureInit sees 71 unless clampSeed changed it first.
	 */
	private static int seed = 71;
	
	/*
	 * Decodes with the two-mask cipher at the given index; returns "" on failure.
	 */
	public static String decodeAt(String source, char mask1, char mask2, char key)
	{
		// The lists must exist before indexing, so ensureInit runs before the lookup.
		ensureInit();
		try {
			// The char key widens to an int index. transforms holds four entries, so a key of 4 or
			// more throws IndexOutOfBoundsException, which is caught below.
			final TripleKeyCipher stringTransform = transforms.get(key);
			if ((StringDecoder.key * (step + StringDecoder.key) % modulus != 0)) 
			{
				StringDecoder.key = magicKey();
				checkValue = magicKey();
			}
			// The masks are boxed here and unboxed again when passed to transform3's char
			// parameters.
			final Character catBytes = new Character(mask1);
			final Character dogBytes = new Character(mask2);
			if (StringDecoder.key * (step + StringDecoder.key) % modulus != 0)
			{
				StringDecoder.key = magicKey();
				checkValue = 77;
			}				
			return stringTransform.transform3(source,catBytes, dogBytes);
		}
		catch (Exception e){
			// Any exception yields an empty string instead of null. This includes a null source
			// failing at source.length() and an invalid code point rejected by the String
			// constructor.
			return new String("");
		}
	}
	/**
	 * Uses mask2 to pick the one-mask transform and mask1 as its mask, then interns the result so
	 * equal decoded strings share one pooled instance.
	 */
	public static String decodeInterned(String source, char mask1, char mask2)
	{
		if (key * (key + step) % modulus != 0)
		{
			key = 89;
			checkValue = 83;					
		}
		String cipherTextBuffer = decodeWithStep(source, mask1, mask2);				
		// decodeWithStep always returns a string, either a transform's result or the empty string,
		// so intern always has a string to act on.
		final String cipherText = cipherTextBuffer.intern();
		if ((key + step) * key % modulus != checkValue)
		{
			key = magicKey();
			checkValue = magicKey();
		}
	
		return cipherText;
	}
	/**
	 * Behaves like decodeAt, with key choosing the two-mask transform, and additionally interns
	 * the result, including the empty string returned on failure.
	 */
	public static String decodeAtInterned(String source, char mask1, char mask2, char key)
	{
		if (((StringDecoder.key + step) * StringDecoder.key % modulus) != StringDecoder.checkValue)
		{		
			if (((StringDecoder.key + unitValue()) * StringDecoder.key % modulus) != StringDecoder.checkValue)
			{
				StringDecoder.key = 1;
				StringDecoder.checkValue = magicKey();	
			}
			StringDecoder.key = magicKey();
			StringDecoder.checkValue = magicKey();
		}
		String cipherTextBuffer = StringDecoder.decodeAt(source, mask1, mask2, key);				
		final String cipherText = cipherTextBuffer.intern();
		
		return cipherText;
	}
	/*
	 * Decodes with the one-mask cipher at index mask2; returns "" on failure.
	 */
	public static String decodeWithStep(String source, char mask1, char mask2) {
		ensureInit();
		try {
			// steps holds six entries, so mask2 values 0 to 5 select a transform; any larger value
			// throws and is caught below.
			final DoubleKeyCipher stringTransform = steps.get(mask2);
			final Character catBits = new Character(mask1);
			String trueValue = stringTransform.transform2(source,catBits);
			return trueValue;
		}
		catch (Exception e){
			// On any exception the result is empty. The checks that follow only update the static
			// check fields.
			String cipherText = new String("");
			// step1 and previousCheckValue are taken before the first check, so the second
			// comparison uses the values as they were when the exception arrived.
			int step1 = (key + step) * key % modulus;
			int previousCheckValue = checkValue;
			if ((key + unitValue()) * key % modulus != checkValue)
			{
				key = 57;
				checkValue = 94;
			}
			if (step1 != previousCheckValue)
			{
				key = magicKey();
				checkValue = 39;
			}
			return cipherText;
		}
	}
}
