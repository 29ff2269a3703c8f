/*
 * Implements the Java Card Signature API for DES and AES CBC-MAC on top of Bouncy Castle's
 * CBCBlockCipherMac. The constructor picks the MAC size and padding from the algorithm constant.
 * init then builds a fresh MAC from a GenericSecureKey's cipher and parameters, optionally with an
 * 8-byte IV, and sets initialized. Data can be fed through update and finished by sign or verify,
 * which both add their own input, finish the MAC and reset it so the same key serves the next
 * message. getLength, sign, update and verify fail with INVALID_INIT before init.
 */
package app.lorvotor;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class ConfigurableSignature extends Signature {
	public byte				algorithm;
	public BlockCipherPadding				paddingEngine;
	public Mac				mac;
	/**
	 * Passed to CBCBlockCipherMac as the MAC size in bits, so 32 gives a 4-byte MAC, 64 gives 8
	 * and 128 gives 16; verify also divides it by 8 to size its buffer.
	 */
	public short			keyLength;

	public boolean			initialized;

	public ConfigurableSignature(byte algorithm) {
		this.algorithm = algorithm;

		// ISO 9797 method 1 appends zero bytes, method 2 appends 0x80 then zeros
		// (ISO7816d4Padding), and PKCS5 uses PKCS7Padding; null leaves the final block to the MAC
		// itself.
		switch (algorithm) {
			case ALG_DES_MAC4_NOPAD:
				keyLength = 32;
				paddingEngine = null;
				break;

			case ALG_DES_MAC8_NOPAD:
				keyLength = 64;
				paddingEngine = null;
				break;

			case ALG_DES_MAC4_ISO9797_M1:
				keyLength = 32;
				paddingEngine = new ZeroBytePadding();
				break;

			case ALG_DES_MAC8_ISO9797_M1:
				keyLength = 64;
				paddingEngine = new ZeroBytePadding();
				break;

			case ALG_DES_MAC4_ISO9797_M2:
				keyLength = 32;
				paddingEngine = new ISO7816d4Padding();
				break;

			case ALG_DES_MAC8_ISO9797_M2:
				keyLength = 64;
				paddingEngine = new ISO7816d4Padding();
				break;

			case ALG_DES_MAC4_PKCS5:
				keyLength = 32;
				paddingEngine = new PKCS7Padding();
				break;

			case ALG_DES_MAC8_PKCS5:
				keyLength = 64;
				paddingEngine = new PKCS7Padding();
				break;

			case ALG_AES_MAC_128_NOPAD:
				keyLength = 128;
				paddingEngine = null;
				break;

			// Any other constant throws, so no instance exists with an unset MAC size or padding.
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
				break;
		}

	}

	@Override
	public byte getAlgorithm() {
		return algorithm;
	}

	@Override
	public short getLength() {
		if (!initialized) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}
		// Reports the MAC size in bytes, for example 4 for the MAC4 variants.
		return (short) mac.getMacSize();
	}

	@Override
	public void init(Key key, byte mode) {
		if (key == null) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		if (!key.isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		if (!(key instanceof GenericSecureKey)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}

		GenericSecureKey internalKey = (GenericSecureKey) key;
		// A new MAC object is built on every init, so re-initialising discards any data buffered
		// by earlier update calls.
		mac = new CBCBlockCipherMac(internalKey.createCipher(),
				keyLength, paddingEngine);
		mac.init(internalKey.getParams());

		initialized = true;
	}

	@Override
	public void init(Key theKey, byte theMode, byte[] bArray, short bOff,
			short bLen) {
		if (theKey == null) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		if (!theKey.isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		if (!(theKey instanceof GenericSecureKey)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}

		// ParametersWithIV uses exactly these 8 bytes as the chaining start value instead of
		// zeros.
		if (bLen != 8) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}

		GenericSecureKey internalKey = (GenericSecureKey) theKey;
		mac = new CBCBlockCipherMac(internalKey.createCipher(), keyLength, paddingEngine);
		mac.init(new ParametersWithIV(internalKey.getParams(), bArray, bOff, bLen));

		initialized = true;
	}

	@Override
	public short sign(byte[] inBuff, short inOffset, short inLength,
			byte[] sigBuff, short sigOffset) {
		if (!initialized) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}

		// NO_PAD requires inLength to be multiple of block size
		if ((algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD)
				&& inLength % 8 != 0) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}

		// Data already passed to update is still buffered, so the MAC covers it followed by this
		// input.
		mac.update(inBuff, inOffset, inLength);

		short length = (short) mac.doFinal(sigBuff, sigOffset);
		// Reset keeps the key and IV but clears the chaining state, so the next sign or verify
		// starts a new message.
		mac.reset();

		return length;
	}

	@Override
	public void update(byte[] inBuff, short inOffset, short inLength) {
		if (!initialized) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}

		mac.update(inBuff, inOffset, inLength);
	}

	@Override
	public boolean verify(byte[] inBuff, short inOffset, short inLength,
			byte[] sigBuff, short sigOffset, short sigLength) {
		if (!initialized) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}

		// NO_PAD requires inLength to be multiple of block size
		if ((algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD)
				&& inLength % 8 != 0) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}

		mac.update(inBuff, inOffset, inLength);

		// Sized from keyLength so it holds exactly the computed MAC: 4 bytes for MAC4, 8 for MAC8
		// and 16 for AES.
		byte[] rawSignatureData = JCSystem.makeTransientByteArray((short) ((keyLength) / 8), JCSystem.CLEAR_ON_RESET);

		// The comparison below covers only rawSignatureData.length bytes starting at sigOffset.
		mac.doFinal(rawSignatureData, (short) 0);
		mac.reset();

		// NOTE: Compare with the expected (received) signature data
		return (Util.arrayCompare(rawSignatureData, (short) 0, sigBuff, sigOffset, (short) rawSignatureData.length) == 0);
	}

}
