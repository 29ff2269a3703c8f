/*
 * Wraps the DSA domain parameters p, q and g, held as SecureNumber fields, behind the Java Card
 * DSAKey interface and converts them to and from Bouncy Castle parameter objects. Values enter
 * through the byte setters or through setParams, and leave through the byte getters, getParams and
 * getKeyGenerationParameters. The key counts as initialized only once all three numbers are set.
 * Until then, key generation falls back to a fixed domain picked by keySize.
 */
package app.lorvotor;

import java.math.BigInteger;
import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.DSAKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

public class AbstractDsaKey extends KeyBase implements DSAKey {

    public SecureNumber p;
    public SecureNumber q;
    public SecureNumber g;

    public boolean useSha2;

    /**
     * The three numbers start empty, so the key reports uninitialized until p, q and g are each
     * set.
     */
    public AbstractDsaKey(byte keyType, short keySize) {
        this.p = new SecureNumber();
        this.q = new SecureNumber();
        this.g = new SecureNumber();
        this.keySize = keySize;
        this.keyType = keyType;
    }

    public AbstractDsaKey(DSAKeyParameters dSAParameters) {
        // The type comes from the isPrivate flag and the size from the bit length of P; for
        // example, a 1024-bit p gives keySize 1024.
        this(
                dSAParameters.isPrivate() ?
                        KeyBuilder.TYPE_DSA_PRIVATE : KeyBuilder.TYPE_DSA_PUBLIC,
                (short) dSAParameters.getParameters().getP().bitLength());
        setParams(dSAParameters);
    }

    // Key pair generator over fixed DSA domain parameters for the supported sizes.
    public static KeyGenerationParameters buildStandardParams(short keyLength, SecureRandom random) {
        BigInteger p = null;
        BigInteger q = null;
        BigInteger g = null;
        BigInteger seed = null;
        int counter = 0;

        // Only the 512, 768 and 1024 lengths have a table entry. A length such as 576 passes the
        // builder's multiple-of-64 check but still ends in ILLEGAL_VALUE here.
        switch (keyLength) {
            case KeyBuilder.LENGTH_DSA_512:
                counter = 123;
                p = new BigInteger("fca682ce8e12caba26efccf7110e526db078b05edecbcd1eb4a208f3ae1617ae01f35b91a47e6df63413c5e12ed0899bcd132acd50d99151bdc43ee737592e17", 16);
                q = new BigInteger("962eddcc369cba8ebb260ee6b6a126d9346e38c5", 16);
                g = new BigInteger("678471b27a9cf44ee91a49c5147db1a9aaf244f05a434d6486931d2d14271b9e35030b71fd73da179069b32e2935630e1c2062354d0da20a6c416e50be794ca4", 16);
                seed = new BigInteger("b869c82b35d70e1b1ff91b28e37a62ecdc34409b", 16);
                break;
            case KeyBuilder.LENGTH_DSA_768:
                counter = 263;
                p = new BigInteger("e9e642599d355f37c97ffd3567120b8e25c9cd43e927b3a9670fbec5d890141922d2c3b3ad2480093799869d1e846aab49fab0ad26d2ce6a22219d470bce7d777d4a21fbe9c270b57f607002f3cef8393694cf45ee3688c11a8c56ab127a3daf", 16);
                q = new BigInteger("9cdbd84c9f1ac2f38d0f80f42ab952e7338bf511", 16);
                g = new BigInteger("30470ad5a005fb14ce2d9dcd87e38bc7d1b1c5facbaecbe95f190aa7a31d23c4dbbcbe06174544401a5b2c020965d8c2bd2171d3668445771f74ba084d2029d83c1c158547f3a9f1a2715be23d51ae4d3e5a1f6a7064f316933a346d3f529252", 16);
                seed = new BigInteger("77d0f8c4dad15eb8c4f2f8d6726cefd96d5bb399", 16);
                break;
            case KeyBuilder.LENGTH_DSA_1024:
                counter = 92;
                p = new BigInteger("fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c7", 16);
                q = new BigInteger("9760508f15230bccb292b982a2eb840bf0581cf5", 16);
                g = new BigInteger("f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a", 16);
                seed = new BigInteger("8d5155894229d5e689ee01e6018a237e2cae64cd", 16);
                break;
            default:
                // throwIt always throws, so the return below never runs with null values.
                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // The seed and counter travel with p, q and g as validation data. toByteArray gives a
        // signed big-endian form, so a seed whose top bit is set gains a leading zero byte.
        return new DSAKeyGenerationParameters(random, new DSAParameters(p, q, g,
                        new DSAValidationParameters(seed.toByteArray(), counter))
        );
    }

    @Override
    public CipherParameters getParams() {
        // Any of p, q or g left unset makes this throw UNINITIALIZED_KEY rather than build
        // parameters from empty numbers.
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // The result carries only the private flag, taken from keyType, and the domain triple.
        return new DSAKeyParameters(
                keyType == KeyBuilder.TYPE_DSA_PRIVATE,
                new DSAParameters(
                        p.toBigInteger(), q.toBigInteger(), g.toBigInteger())
        );
    }

    @Override
    public KeyGenerationParameters getKeyGenerationParameters(SecureRandom random) {
        // A key with its own domain hands it on, so a generated pair shares this key's p, q and g
        // instead of the fixed table.
        if (isInitialized()) {
            return new DSAKeyGenerationParameters(
                    random, new DSAParameters(p.toBigInteger(), q.toBigInteger(), g.toBigInteger())
            );
        }
        return buildStandardParams(keySize, random);
    }

    @Override
    public void setParams(CipherParameters p) {
        // The parameter p hides the field p, so this. is needed to reach the field. Any argument
        // that is not a DSAKeyParameters fails the cast with ClassCastException.
        this.p.setBigInteger(((DSAKeyParameters) p).getParameters().getP());
        this.q.setBigInteger(((DSAKeyParameters) p).getParameters().getQ());
        this.g.setBigInteger(((DSAKeyParameters) p).getParameters().getG());
    }

    @Override
    public void clearKey() {
        // Clearing any one of the three is enough to make isInitialized false again.
        p.clear();
        q.clear();
        g.clear();
    }

    @Override
    public short getG(byte[] buffer, short offset) {
        // Each getter returns whatever copyTo returns for that number.
        return g.copyTo(buffer, offset);
    }

    @Override
    public short getP(byte[] buffer, short offset) {
        return p.copyTo(buffer, offset);
    }

    @Override
    public short getQ(byte[] buffer, short offset) {
        return q.copyTo(buffer, offset);
    }

    @Override
    public boolean isInitialized() {
        return p.isValueSet()
                && q.isValueSet()
                && g.isValueSet();
    }

    @Override
    public void setG(byte[] src, short offset, short length) {
        // The setters replace one number at a time; the key becomes usable only after the last of
        // the three is set.
        this.g.setBytes(src, offset, length);
    }

    @Override
    public void setP(byte[] src, short offset, short length) {
        this.p.setBytes(src, offset, length);
    }

    @Override
    public void setQ(byte[] src, short offset, short length) {
        this.q.setBytes(src, offset, length);
    }
}
