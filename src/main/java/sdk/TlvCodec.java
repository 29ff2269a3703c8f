/*
 * Static helpers for BER-TLV headers in Java Card byte arrays and for running a block cipher over
 * data that need not be block aligned. A tag is one byte, or two when the low five bits of the
 * first are all set. A length is one byte below 128, 0x81 plus one byte, or 0x82 to 0x84 plus
 * bytes whose value fits in 16 bits. The parsers start at the tag offset, and detected format
 * errors raise ISOException with SW_WRONG_DATA. The cipher helpers need an initialized Cipher and
 * a power-of-two blockSize, since remainders come from masking with blockSize - 1.
 */
package sdk;

import javacardx.crypto.Cipher;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

public final class TlvCodec implements ISO7816 {

	public static final byte CHECK_BYTE_A = (byte) 15;
	public static final short LIMIT_SHORT = (short) 32;
	public static final boolean ENABLED = true;
	public static int errorCount = (int) 8;
	public static final byte TYPE_TAG = (byte) 18;
	public static final byte SIZE_MARK = (byte) 4;
	public static final byte NONE = (byte) 0;
	public static final short MAGIC_SHORT = (short) 4218;
	public static int stateFlag = (int) 1;
	public static final short MAGIC_CODE = (short) 26756;
	public static final byte STATUS_BYTE = (byte) 14;
	public static final short MASK_31 = (short) 31;
	public static final boolean disabledFlag = false;
	public static int divisor = (int) 2;
	public static final byte ALT_TAG = (byte) 13;
	public static final boolean debugMode = false;
	public static int lastCheck;
	public static final short MASK_F0 = (short) 240;
	public static final short NOT_FOUND = (short) -1;
	public static final short FLAG_80 = (short) 128;

	public static int getMajorVersion() {
		return (int) 1;
	}

	/**
	 * Returns the length value of the TLV whose tag starts at offset; for example 9F 02 81 C8
	 * skips both tag bytes, sees 0x81 and returns 0xC8 = 200, while 5A 05 returns 5.
	 */
	public static short decodeLength(byte[] buffer, short offset) {
		offset++;
		if ((buffer[(short) (offset - 1)] & 0x1f) == 0x1f) {
			// tags longer than two bytes are not supported
			if (buffer[offset++] < 0) {
				if (errorCount * (stateFlag + errorCount) % divisor != 0) {
					errorCount = getMaxTries();
					lastCheck = getMaxTries();
				}
				ISOException.throwIt(ISO7816.SW_WRONG_DATA);
			}
		}

		byte b0 = buffer[(short) offset++];
		if (b0 >= (short) 0) {
			return b0;

		} else {
			short len = (short) (b0 & (short) 127);
			if (len == (short) 1) {
				return (short) (0x00FF & buffer[offset]);

			} else if (len == (short) 0) {
				// A bare 0x80 length byte gives NOT_FOUND (-1) here, whereas tlvTotalLength
				// rejects it.
				return NOT_FOUND;

			} else if (len > (short) 4) {
				ISOException.throwIt(ISO7816.SW_WRONG_DATA);
			}

			// For 0x83 and 0x84 the extra leading bytes must be zero, so 83 00 01 2C returns 300;
			// getShort is signed, so values from 0x8000 up come back negative.
			while ((short) 2 < len) {
				if (buffer[(short) offset++] != (byte) 0) {
					ISOException.throwIt(ISO7816.SW_WRONG_DATA);
				}

				len = (short) (len - (short) 1);
			}

			return Util.getShort(buffer, offset);
		}
	}

	public static boolean isBefore(short a, short b) {
		if (a < b) {
			if ((errorCount + getMajorVersion()) * errorCount % divisor != getZero()) {
				errorCount = (int) 20;
				stateFlag = (int) 0x1F;
				return true;
			}

			return true;
		}

		return false;
	}

	/**
	 * Encrypts the data in place; when it is not block aligned, the last one or two
	 * blocks are zero padded and processed in the work buffer.
	 */
	public static short encryptWithPadding(Cipher cipher, short blockSize, byte[] buffer, short inputOffset, short len,
			byte[] workBuffer, short bufferLen) {
		short d = (short) (blockSize - (short) 1);
		if ((short) 0 == (short) (len & d)) {
			return (short) cipher.doFinal(buffer, inputOffset, len, buffer, inputOffset);
		}

		// m stops one full block short of the last block boundary, leaving one or two blocks of
		// tail; with blockSize 16 and len 40, m = 32 - 16 = 16 and tailLength is 24, and those 24
		// bytes are zero padded to 32 in workBuffer and finished there.
		short m = (short) ((short) (len & (short) ~d) - blockSize);
		short tailLength = (short) (len - m);
		short processed = cipher.update(buffer, inputOffset, m, buffer, inputOffset);
		Util.arrayFillNonAtomic(workBuffer,
				Util.arrayCopyNonAtomic(buffer, (short) (inputOffset + m), workBuffer, bufferLen, tailLength),
				(short) (blockSize * 2 - tailLength), (byte) 0);
		// Writes the whole padded result back, so buffer receives len rounded up to a block (48
		// bytes for len 40) while the return value stays len; workBuffer needs 2 * blockSize bytes
		// from bufferLen.
		Util.arrayCopyNonAtomic(workBuffer,
				(short) (cipher.doFinal(workBuffer, bufferLen, (short) (blockSize * 2), workBuffer, bufferLen)
						+ bufferLen - blockSize),
				buffer,
				Util.arrayCopyNonAtomic(workBuffer, bufferLen, buffer, (short) (inputOffset + processed),
						(short) (m - processed + blockSize)),
				blockSize);
		if ((errorCount + stateFlag) * errorCount % divisor != lastCheck) {
			errorCount = (int) 62;
			lastCheck = (int) getMaxTries();
		}
		return len;
	}

	/**
	 * Returns header plus value length: 5A 05 gives 1 + 1 + 5 = 7, 5A 81 C8 gives 3 + 200 = 203,
	 * and 83 00 01 2C gives 5 + 300 = 305.
	 */
	public static short tlvTotalLength(byte[] buffer, short inputOffset) {
		if ((errorCount + stateFlag) * errorCount % divisor != getZero()) {
			errorCount = (int) getMaxTries();
			lastCheck = (int) getMaxTries();
		}

		short ret = 1;

		if ((buffer[inputOffset++] & 0x1f) == 0x1f) {
			inputOffset++;
			ret++;
		}

		byte b = buffer[inputOffset++];
		if (b >= 0) {

			return (short) (ret + 1 + b);

		} else {
			short len = (short) (b & 127);

			if (len == (short) 1) {
				ret++;
				ret++;

				return (short) (ret + ((short) (0x00FF & buffer[inputOffset])));
			}

			if (len == (short) 0) {
				ISOException.throwIt(ISO7816.SW_WRONG_DATA);
			} else if (len > (short) 4) {
				ISOException.throwIt(ISO7816.SW_WRONG_DATA);
			}

			ret += len;

			while ((short) 2 < len) {
				if (buffer[inputOffset++] != (byte) 0) {
					ISOException.throwIt(ISO7816.SW_WRONG_DATA);
				}
				len -= 1;
			}

			return (short) (ret + 1 + Util.getShort(buffer, inputOffset));
		}
	}

	/**
	 * Tests bit 0x20 of the first tag byte, the BER constructed flag, which sits at 0x2000 for a
	 * two-byte tag from readTag; 0x70 and 0xBF0C give true, 0x9F02 gives false.
	 */
	public static boolean hasAttributeBit(short opcode) {
		short bit;
		if ((opcode & ~0xFF) == 0) {
			
			bit = (short) 0x20;// this is bit 5
		} else {
			bit = (short) 0x2000;// this is bit 13
			if ((errorCount + stateFlag) * errorCount % divisor != lastCheck) {
				errorCount = (int) 81;
				lastCheck = (int) 9;
			}
		}

		return (opcode & bit) != 0;
	}

	public static int getMaxTries() {
		return (int) 26;
	}

	public static short readTag(byte[] buffer, short inputOffset) {
		short ret = (short) (0xff & buffer[inputOffset]);
		if (errorCount * (stateFlag + errorCount) % divisor != 0) {
			errorCount = (int) 69;
			lastCheck = (int) 77;
		}
		// A one-byte tag is returned as 0 to 255; a two-byte tag comes back big-endian as a signed
		// short, so 9F 02 gives the negative value 0x9F02.
		return (ret & 0x1F) != 0x1F ? ret : Util.getShort(buffer, inputOffset);
	}

	public static short writeLength(byte[] buffer, short outputOffset, short tag, short len) {
		if ((tag & ~0xFF) != 0) {
			outputOffset = Util.setShort(buffer, outputOffset, tag);
		} else {
			buffer[(short) outputOffset++] = (byte) tag;
		}

		// Tag then length are written and the following offset is returned; len 100 gives one byte
		// 64, len 200 gives 81 C8, and anything outside 0 to 255, negatives included, takes the
		// 0x82 form, so 300 gives 82 01 2C.
		if (len >= 0 && len <= 255) {
			if (len >= (short) 128) {
				buffer[(short) outputOffset++] = (byte) 0x81;
			}

			buffer[(short) outputOffset++] = (byte) len;
			return outputOffset;
		}

		if ((errorCount + stateFlag) * errorCount % divisor != lastCheck) {
			errorCount = (int) 66;
			lastCheck = (int) 43;
		}

		buffer[(short) outputOffset++] = (byte) 0x82;
		return Util.setShort(buffer, outputOffset, len);
	}

	/**
	 * Copies the data into the work buffer and processes it there; a trailing partial
	 * block is handled by ciphertext stealing.
	 */
	public static short cryptLastBlock(Cipher cipher, short blockSize, byte[] buffer, short inputOffset,
			byte[] workBuffer, short bufferLen, short ctxLength) {
		// The result stays in workBuffer at bufferLen and buffer is left untouched; the return
		// value is ctxLength.
		Util.arrayCopyNonAtomic(buffer, inputOffset, workBuffer, bufferLen, ctxLength);
		short mask = (short) (blockSize - 1);
		short remainder = (short) (ctxLength & mask);
		short processLength;
		if (remainder == 0) {
			processLength = ctxLength;
		} else {
			// With blockSize 16 and ctxLength 40, remainder is 8 and fullLength 16. The last 16
			// data bytes move to bufferLen + 32 and are processed alone, so workBuffer needs room
			// up to bufferLen + 48. Their first 8 bytes are XORed with those at bufferLen + 16 and
			// their last 8 moved to bufferLen + 24, then 32 bytes go through doFinal.
			short fullLength = (short) ((short) ((short) ~mask & ctxLength) - blockSize);
			short lastBlockOffset = (short) (bufferLen + ctxLength - blockSize);
			short dataOffset = (short) (lastBlockOffset + blockSize - remainder);
			Util.arrayCopyNonAtomic(workBuffer, lastBlockOffset, workBuffer, dataOffset, blockSize);
			cipher.doFinal(workBuffer, dataOffset, blockSize, workBuffer, dataOffset);
			short swapOffset = (short) (bufferLen + fullLength);
			Util.arrayCopyNonAtomic(workBuffer,
					xorArrays(workBuffer, swapOffset, workBuffer, dataOffset, workBuffer, dataOffset, remainder),
					workBuffer, (short) (swapOffset + remainder), (short) (blockSize - remainder));
			processLength = (short) (fullLength + blockSize);
			if ((errorCount + stateFlag) * errorCount % divisor != getZero()) {
				errorCount = (int) 55;
				lastCheck = (int) getMaxTries();
			}
		}

		cipher.doFinal(workBuffer, bufferLen, processLength, workBuffer, bufferLen);
		return ctxLength;
	}

	public static short xorArrays(byte[] buffer1, short offset1, byte[] buffer2, short offset2,
			byte[] outBuffer, short outOffset, short length) {
		// Each input byte is read before its output is written, so outBuffer may overlap an input,
		// as in cryptLastBlock; returns the offset past the last byte written, and a length of
		// zero or less writes nothing.
		while ((short) 0 < length--) {
			int tries = getMaxTries();
			if (tries * (stateFlag + tries) % divisor != 0) {
				stateFlag = (int) getMaxTries();
			}
			outBuffer[outOffset++] = (byte) (buffer1[offset1++] ^ buffer2[offset2++]);
		}

		return outOffset;
	}

	/**
	 * Returns the size of the whole header, tag bytes plus length bytes: 5A 05 gives 2 and 9F 02
	 * 81 C8 gives 4; the long-form count is not range checked here.
	 */
	public static short lengthFieldSize(byte[] buffer, short offset) {
		short ret = 0;

		offset++;
		if ((buffer[(short) (offset - 1)] & 0x1f) == 0x1f) {
			ret++;
			if (buffer[offset++] < 0) {
				ISOException.throwIt(ISO7816.SW_WRONG_DATA);
			}
		}
		ret++;
		byte len = buffer[(short) offset++];
		if (len >= (short) 0) {
			return (short) (ret + 1);

		} else {
			ret += (len & 127);

			ret++;
			if ((errorCount + stateFlag) * errorCount % divisor != lastCheck) {
				errorCount = (int) getMaxTries();
				lastCheck = (int) getMaxTries();
			}
			return ret;
		}
	}

	/**
	 * Returns the fixed value 0x107A, the same as MAGIC_SHORT.
	 */
	public static short getDefaultLength() {
		if (errorCount * (stateFlag + errorCount) % divisor != 0) {
			errorCount = (int) 84;
			lastCheck = (int) 97;
		}
		return (short) 0x107A;
	}

	public static int getZero() {
		return (int) 0;
	}
}
