package app.lorvotor;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.KeyAgreement;
import javacard.security.PrivateKey;

import org.a.b.a.a_2;
import org.a.b.a.b_2;
import org.a.b.b.d;
import org.a.b.d_2;
import org.a.b.j.l;
import org.a.b.j.m;

/**
 * KeyAgreement that calculates a shared secret from the peer's encoded public
 * point and the domain parameters of the private key. The secret is returned
 * as 32 bytes, or digested into 20 bytes unless algorithm 3 is chosen.
 */
public class KdfKeyAgreement extends KeyAgreement {

    private EcPrivateKeyImpl key;
    private d_2 kdfEngine;
    private d digest;
    private byte algorithmCode;
    private boolean skipDigest = false;

    public KdfKeyAgreement(byte kdf) {
        algorithmCode = kdf;
        // Codes 1 and 3 use the same agreement engine and differ only in the final digest.
        switch (kdf) {
            case 3:
                skipDigest = true;
                // falls through: same agreement without the digest
            case 1:
                kdfEngine = new a_2();
                break;
            case 2:
                kdfEngine = new b_2();
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                break;
        }
        // The digest is created even for code 3, where it stays unused.
        digest = new d();
    }

    @Override
    public short generateSecret(byte[] pubkey, short pubOfst, short pubLen,
        byte[] secret, short secOfst) {

        // read the peer's public point
        byte[] peerPubkey = new byte[pubLen];
        Util.arrayCopyNonAtomic(pubkey, pubOfst, peerPubkey, (short) 0, pubLen);

        // build the peer's public key on the private key's domain parameters
        l privateParams = (l) key.getParams();
        // The peer point is decoded on the private key's curve, so a point from another curve
        // cannot be combined.
        m p = new m(privateParams.b().a().a(peerPubkey), privateParams.b());
        // agreed value as 32 unsigned bytes
        byte[] dhb = org.a.d.b_2.a(32, kdfEngine.b(p));

        // prepare return value
        byte[] res;
        if (!skipDigest) {
            res = new byte[20];
            digest.a(dhb, 0, dhb.length);
            digest.a(res, 0);
        } else {
            res = dhb;
        }

        // store result and exit
        Util.arrayCopyNonAtomic(res, (short) 0, secret, secOfst,
            (short) res.length);
        return (short) res.length;
    }

    @Override
    public byte getAlgorithm() {
        return algorithmCode;
    }

    @Override
    public void init(PrivateKey key) {
        // null is reported as an uninitialized key, and keys of any other class as ILLEGAL_VALUE.
        if (null == key) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        if (!(key instanceof EcPrivateKeyImpl)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // The engine is set up before the key is stored, so a failed setup leaves the previous key
        // in place.
        kdfEngine.a(((EcPrivateKeyImpl) key).getParams());
        this.key = (EcPrivateKeyImpl) key;
    }

}
