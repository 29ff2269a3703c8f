package app.lorvotor;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.KeyAgreement;
import javacard.security.PrivateKey;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * KeyAgreement that calculates a shared secret from the peer's encoded public
 * point and the domain parameters of the private key. The secret is returned
 * as 32 bytes, or digested into 20 bytes unless algorithm 3 is chosen.
 */
public class KdfKeyAgreement extends KeyAgreement {

    private EcPrivateKeyImpl key;
    private BasicAgreement kdfEngine;
    private SHA1Digest digest;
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
                kdfEngine = new ECDHBasicAgreement();
                break;
            case 2:
                kdfEngine = new ECDHCBasicAgreement();
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                break;
        }
        // The digest is created even for code 3, where it stays unused.
        digest = new SHA1Digest();
    }

    @Override
    public short generateSecret(byte[] pubkey, short pubOfst, short pubLen,
        byte[] secret, short secOfst) {

        // read the peer's public point
        byte[] peerPubkey = new byte[pubLen];
        Util.arrayCopyNonAtomic(pubkey, pubOfst, peerPubkey, (short) 0, pubLen);

        // build the peer's public key on the private key's domain parameters
        ECPrivateKeyParameters privateParams = (ECPrivateKeyParameters) key.getParams();
        // The peer point is decoded on the private key's curve, so a point from another curve
        // cannot be combined.
        ECPublicKeyParameters p = new ECPublicKeyParameters(privateParams.getParameters().getCurve().decodePoint(peerPubkey), privateParams.getParameters());
        // agreed value as 32 unsigned bytes
        byte[] dhb = BigIntegers.asUnsignedByteArray(32, kdfEngine.calculateAgreement(p));

        // prepare return value
        byte[] res;
        if (!skipDigest) {
            res = new byte[20];
            digest.update(dhb, 0, dhb.length);
            digest.doFinal(res, 0);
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
        kdfEngine.init(((EcPrivateKeyImpl) key).getParams());
        this.key = (EcPrivateKeyImpl) key;
    }

}
