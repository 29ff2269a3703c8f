package app.lorvotor;

import a.a.a_2;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import org.a.b.f_2;
import org.a.b.h.b_2;
import org.a.b.i.c_2;
import org.a.b.i.d;
import org.a.b.i.e;
import org.a.b.j.o;

/**
 * Cipher facade over a wrapped engine; the engine is rebuilt on every init, so a key change takes
 * effect only after init is called again.
 */
public class CardCipher extends a_2 {

    public boolean initialized;
    public byte algorithm;
    public f_2 engine;

    public CardCipher(byte algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Validates the key and builds a fresh engine for the chosen algorithm; throws for a null,
     * uninitialized or foreign key type.
     */
    private void selectEngine(Key key) {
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
        // Algorithms 1-4 and 13 wrap the key's cipher in b_2 before use, 5-8 and 14 use it
        // directly; 2-4 and 6-8 also add a padding-like second argument.
        switch (algorithm) {
            case 1:
                engine = new f_2(new b_2(genericKey.createCipher()));
                return;
            case 2:
                engine = new d(new b_2(genericKey.createCipher()), new e());
                return;
            case 3:
                engine = new d(new b_2(genericKey.createCipher()), new org.a.b.i.b_2());
                return;
            case 4:
                engine = new d(new b_2(genericKey.createCipher()), new c_2());
                return;
            case 5:
                engine = new f_2(genericKey.createCipher());
                return;
            case 6:
                engine = new d(genericKey.createCipher(), new e());
                return;
            case 7:
                engine = new d(genericKey.createCipher(), new org.a.b.i.b_2());
                return;
            case 8:
                engine = new d(genericKey.createCipher(), new c_2());
                return;
            case 13:
                engine = new f_2(new b_2(genericKey.createCipher()));
                return;
            case 14:
                engine = new f_2(genericKey.createCipher());
                // Unlike the other cases this breaks instead of returning, so algorithm 14 reaches
                // the NO_SUCH_ALGORITHM throw below.
                break;
        }
        // Reached for any algorithm code not listed above, and also for 14.
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
    }

    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (!initialized) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        // The update output length comes first; the final call writes after it at outOffset +
        // length.
        short length = (short) engine.a(inBuff, inOffset, inLength, outBuff, outOffset);
        try {
            length += engine.a(outBuff, outOffset + length);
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
        // Mode 2 selects the engine's true flag; every other mode value selects false.
        engine.a(mode == 2, ((GenericSecureKey) key).getParams());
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
        selectEngine(key);
        // The IV is copied into a transient array cleared on reset, so later changes to the
        // caller's buffer do not affect it.
        byte[] t = JCSystem.makeTransientByteArray(length, JCSystem.CLEAR_ON_RESET);
        Util.arrayCopyNonAtomic(iv, offset, t, (short) 0, length);
        engine.a(mode == 2, new o(((GenericSecureKey) key).getParams(), t));
        initialized = true;
    }

    @Override
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (!initialized) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        return (short) engine.a(inBuff, inOffset, inLength, outBuff, outOffset);
    }

}
