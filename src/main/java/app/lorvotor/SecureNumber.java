/*
 * Keeps a big-endian unsigned number as a byte array in persistent or transient card memory and
 * converts it to and from BigInteger. Every write goes through setBytes, which allocates the array
 * on the first write or when the length changes, then marks the value set. Readers throw
 * UNINITIALIZED_KEY until then, and again after clear.
 */
package app.lorvotor;

import java.math.BigInteger;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;

import org.bouncycastle.util.BigIntegers;

public final class SecureNumber {
	private byte[]				value;

	private boolean				valueSet;

	/**
	 * Chooses persistent or transient allocation in setBytes; the byte-array constructor leaves it
	 * at its default, which takes the plain new byte[] branch.
	 */
	private byte				storageType;

	public SecureNumber() {
		this(JCSystem.MEMORY_TYPE_PERSISTENT);
	}

	public SecureNumber(byte storageType) {
		super();
		valueSet = false;
		this.storageType = storageType;
	}

	public SecureNumber(BigInteger value) {
		// toByteArray is signed and may add a leading zero byte, which toBigInteger ignores
		// because it reads the bytes as unsigned.
		this(value.toByteArray(), (short) 0, (short) value.toByteArray().length);
	}

	public SecureNumber(byte[] buffer, short offset, short length) {
		setBytes(buffer, offset, length);
	}

	public BigInteger toBigInteger() {
		if (!valueSet) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}
		return BigIntegers.fromUnsignedByteArray(value);
	}

	public void setBigInteger(BigInteger bigInteger) {
		// Encodes the value to at least 32 bytes before storing; longer values keep their length.
		byte[] buffer = BigIntegers.asUnsignedByteArray(Math.max(32, (bigInteger.bitLength() + 7) / 8), bigInteger);
		setBytes(buffer);
	}

	public void setBytes(byte[] buffer, short offset, short length) {
		// The array is sized by the write; a write of another length gets a new array.
		if (value == null || value.length != length) {
			byte[] javaBuffer;

			switch (storageType) {
				case JCSystem.MEMORY_TYPE_TRANSIENT_RESET:
					javaBuffer = JCSystem.makeTransientByteArray(length,
							JCSystem.CLEAR_ON_RESET);
					break;

				case JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT:
					javaBuffer = JCSystem.makeTransientByteArray(length,
							JCSystem.CLEAR_ON_DESELECT);
					break;

				default:
					javaBuffer = new byte[length];
					break;
			}
			value = javaBuffer;
		}

		// A same-length write overwrites the existing array, so a transient array keeps its
		// clearing behaviour.
		Util.arrayCopy(buffer, offset, value, (short) 0, length);
		valueSet = true;
	}

	public short copyTo(byte[] buffer, short offset) {
		if (!valueSet) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		// Fails before copying when fewer than value.length bytes remain after offset.
		if (buffer.length - offset < value.length) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}

		Util.arrayCopy(value, (short) 0, buffer, offset, (short) value.length);
		return (short) value.length;
	}

	public byte[] toNewArray(byte memoryType) {
		if (!valueSet) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		byte[] buffer = JCSystem.makeTransientByteArray((short) value.length,
				memoryType);
		copyTo(buffer, (short) 0);

		return buffer;
	}

	public void clear() {
		// The array is zeroed but kept, so a later write of the same length reuses it.
		if (value != null) {
			Util.arrayFillNonAtomic(value, (short) 0, (short) value.length,
					(byte) 0);
		}
		valueSet = false;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public void setBytes(byte[] buffer) {
		setBytes(buffer, (short) 0, (short) buffer.length);
	}

}
