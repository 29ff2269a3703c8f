/*
 * Adapts Bouncy Castle digest engines to the Java Card MessageDigest interface, picking the engine
 * once in the constructor from the algorithm code and forwarding update, doFinal, reset and
 * getLength to it.
 */
package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class HashDigest extends MessageDigest {

    private byte bAlg;
    private Digest iEngine;

    @Override
    public short doFinal(byte[] ba, short iOfst, short iLen, byte[] oBuf, short oOfst) {
        // Bouncy Castle's doFinal writes the hash at oOfst, resets the engine for the next
        // message, and returns the number of bytes written.
        iEngine.update(ba, iOfst, iLen);
        return (short) iEngine.doFinal(oBuf, oOfst);
    }

    @Override
    public byte getAlgorithm() {
        return bAlg;
    }

    @Override
    public byte getLength() {
        return (byte) iEngine.getDigestSize();
    }

    @Override
    public void reset() {
        iEngine.reset();
    }

    @Override
    public void update(byte[] ba, short iOfst, short iLen) {
        iEngine.update(ba, iOfst, iLen);
    }

    public HashDigest(byte alg) {
        super();
        bAlg = alg;
        GeneralDigest eng;
        // Codes 1 to 4 select SHA-1, MD5, RIPEMD-160 and SHA-256. Any other code throws
        // NO_SUCH_ALGORITHM, and the return after it only satisfies definite assignment of eng.
        switch (alg) {
            case 1:
                eng = new SHA1Digest();
                break;
            case 2:
                eng = new MD5Digest();
                break;
            case 3:
                eng = new RIPEMD160Digest();
                break;
            case 4:
                eng = new SHA256Digest();
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return;
        }
        iEngine = eng;
    }

}
