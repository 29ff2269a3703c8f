package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;

import org.a.b.b.a_2;
import org.a.b.b.b_2;
import org.a.b.b.c_2;
import org.a.b.b.d;
import org.a.b.b.e;
import org.a.b.k_2;

/**
 * MessageDigest that forwards to a hash engine chosen by algorithm code 1 to 4.
 */
public class HashDigest extends MessageDigest {

    private byte bAlg;
    private k_2 iEngine;

    @Override
    public short doFinal(byte[] ba, short iOfst, short iLen, byte[] oBuf, short oOfst) {
        iEngine.a(ba, iOfst, iLen);
        return (short) iEngine.a(oBuf, oOfst);
    }

    @Override
    public byte getAlgorithm() {
        return bAlg;
    }

    @Override
    public byte getLength() {
        return (byte) iEngine.b();
    }

    @Override
    public void reset() {
        iEngine.c();
    }

    @Override
    public void update(byte[] ba, short iOfst, short iLen) {
        iEngine.a(ba, iOfst, iLen);
    }

    public HashDigest(byte alg) {
        super();
        bAlg = alg;
        a_2 eng;
        // Codes other than 1 to 4 throw NO_SUCH_ALGORITHM, so iEngine is never left null for a
        // constructed object.
        switch (alg) {
            case 1:
                eng = new d();
                break;
            case 2:
                eng = new b_2();
                break;
            case 3:
                eng = new c_2();
                break;
            case 4:
                eng = new e();
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return;
        }
        iEngine = eng;
    }

}
