/*
 * Implements the Java Card Cipher API on top of BouncyCastle block ciphers. The algorithm code
 * fixed at construction decides, at each init, whether the key's cipher runs in CBC mode and which
 * padding is added. selectEngine builds that engine from a GenericSecureKey, and the init methods
 * then set the direction and the key, or the key plus an IV. update and doFinal stream data
 * through the engine and refuse to run until an init has succeeded.
 */
package app.lorvotor;

import javacardx.crypto.Cipher;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CardCipher extends Cipher {

    /**
     * Set by a successful init and never cleared here; while it is false, update and doFinal throw
     * INVALID_INIT.
     */
    public boolean initialized;
    public byte algorithm;
    /**
     * Replaced on every init, so data buffered from an earlier operation is dropped.
     */
    public BufferedBlockCipher engine;

    public CardCipher(byte algorithm) {
        this.algorithm = algorithm;
    }

    private void selectEngine(Key key) {
        // A null or uninitialized key gives UNINITIALIZED_KEY, and any key that is not a
        // GenericSecureKey gives ILLEGAL_VALUE, because only that type can create the cipher.
        if (key == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        if (!key.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        if (!(key instanceof GenericSecureKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        GenericSecureKey genericKey = (GenericSecureKey) key;
        // Algorithms 1-4 and 13 wrap the key's cipher in CBC mode before use, 5-8 and 14 use it
        // directly; 2-4 and 6-8 also add a padding-like second argument.
        switch (algorithm) {
            case 1:
                engine = new BufferedBlockCipher(new CBCBlockCipher(genericKey.createCipher()));
                return;
            case 2:
                engine = new PaddedBufferedBlockCipher(new CBCBlockCipher(genericKey.createCipher()), new ZeroBytePadding());
                return;
            case 3:
                engine = new PaddedBufferedBlockCipher(new CBCBlockCipher(genericKey.createCipher()), new ISO7816d4Padding());
                return;
            case 4:
                engine = new PaddedBufferedBlockCipher(new CBCBlockCipher(genericKey.createCipher()), new PKCS7Padding());
                return;
            case 5:
                engine = new BufferedBlockCipher(genericKey.createCipher());
                return;
            case 6:
                engine = new PaddedBufferedBlockCipher(genericKey.createCipher(), new ZeroBytePadding());
                return;
            case 7:
                engine = new PaddedBufferedBlockCipher(genericKey.createCipher(), new ISO7816d4Padding());
                return;
            case 8:
                engine = new PaddedBufferedBlockCipher(genericKey.createCipher(), new PKCS7Padding());
                return;
            case 13:
                engine = new BufferedBlockCipher(new CBCBlockCipher(genericKey.createCipher()));
                return;
            case 14:
                engine = new BufferedBlockCipher(genericKey.createCipher());
                return;
        }
        // Reached for any algorithm code not listed above.
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
    }

    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (!initialized) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        // doFinal writes its flushed bytes right after those from processBytes. If processBytes
        // returns 8, doFinal writes from outOffset + 8 and its count is added to give the total.
        short length = (short) engine.processBytes(inBuff, inOffset, inLength, outBuff, outOffset);
        try {
            length += engine.doFinal(outBuff, outOffset + length);
        } catch (Exception exception) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            return -1;
        }
        return length;
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public void init(Key key, byte mode) {
        selectEngine(key);
        // Java Card's MODE_ENCRYPT is 2, so mode 2 makes the engine encrypt and any other mode
        // makes it decrypt.
        engine.init(mode == 2, ((GenericSecureKey) key).getParams());
        initialized = true;
    }

    @Override
    public void init(Key key, byte mode, byte[] iv, short offset, short length) {
        // algorithms 1-4 take an 8-byte IV, 5-8 take none
        switch (algorithm) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (length != 8) {
                    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
                break;
        }
        // Codes not checked above, such as 13 and 14, reach selectEngine with any IV length, and
        // selectEngine rejects unknown codes.
        selectEngine(key);
        // Copies the IV into a transient array that is cleared on card reset, so later changes to
        // the caller's buffer do not reach these parameters.
        byte[] t = JCSystem.makeTransientByteArray(length, JCSystem.CLEAR_ON_RESET);
        Util.arrayCopyNonAtomic(iv, offset, t, (short) 0, length);
        engine.init(mode == 2, new ParametersWithIV(((GenericSecureKey) key).getParams(), t));
        initialized = true;
    }

    @Override
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (!initialized) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        // Returns only the bytes produced so far; input short of a full block stays buffered until
        // the next update or doFinal.
        return (short) engine.processBytes(inBuff, inOffset, inLength, outBuff, outOffset);
    }

}
