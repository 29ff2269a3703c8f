/*
 * Produces Java Card key pairs by running a Bouncy Castle generator and copying its output into
 * KeyBuilder keys. A builder starts either from a family and a length, which builds two empty keys
 * at once, or from existing keys whose types set the family. initKeyPair chooses generation
 * parameters, then fills in any missing key. It then writes the generated public and private
 * halves into the two keys through ParameterizedKey.setParams. The public fields keyFamily,
 * keyLength, params, engine and the two keys hold the state passed between these steps.
 */
package app.lorvotor;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.KeyPair;
import javacard.security.PrivateKey;
import javacard.security.PublicKey;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

public final class KeyPairBuilder {

    public byte keyFamily;
    public short keyLength;
    public AsymmetricCipherKeyPairGenerator engine;

    public KeyGenerationParameters params;

    public PublicKey publicKey;
    public PrivateKey privateKey;

    public SecureRandom random;

    /**
     * buildKeys runs here, so an unknown family already throws NO_SUCH_ALGORITHM in the
     * constructor.
     */
    public KeyPairBuilder(byte keyFamily, short keyLength) {
        this.random = new SecureRandom();
        this.keyFamily = keyFamily;
        this.keyLength = keyLength;
        buildKeys();
    }

    /**
     * At least one key is required, and each supplied key must be a ParameterizedKey. keyLength is the
     * public key's size, or the private key's when only that one is given.
     */
    public KeyPairBuilder(PublicKey publicKey, PrivateKey privateKey) {
        this.random = new SecureRandom();
        // This check also guards the size lookup below, which reads privateKey whenever publicKey
        // is null.
        if (publicKey == null && privateKey == null) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (publicKey != null && !(publicKey instanceof ParameterizedKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.publicKey = publicKey;
        if (this.publicKey != null) {
            mapKeyFamily(this.publicKey.getType());
        }
        if (privateKey != null && !(privateKey instanceof ParameterizedKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.privateKey = privateKey;
        if (this.privateKey != null) {
            // The private key is mapped last, so its family wins when the two differ. An RSA
            // public key with an RSA CRT private key gives ALG_RSA_CRT.
            mapKeyFamily(this.privateKey.getType());
        }
        // Here keyLength is the public key's size, or the private key's when only that one is
        // given.
        this.keyLength = this.publicKey != null ? this.publicKey.getSize() : this.privateKey.getSize();
    }

    // Derives the key pair algorithm from a key type; unknown types leave it unchanged.
    private void mapKeyFamily(byte keyType) {
        byte family;

        switch (keyType) {
            // Both RSA key types map to plain ALG_RSA; only a CRT private key selects ALG_RSA_CRT.
            case KeyBuilder.TYPE_RSA_PUBLIC:
            case KeyBuilder.TYPE_RSA_PRIVATE:
                family = KeyPair.ALG_RSA;
                break;
            case KeyBuilder.TYPE_RSA_CRT_PRIVATE:
                family = KeyPair.ALG_RSA_CRT;
                break;
            case KeyBuilder.TYPE_DSA_PUBLIC:
            case KeyBuilder.TYPE_DSA_PRIVATE:
                family = KeyPair.ALG_DSA;
                break;
            case KeyBuilder.TYPE_EC_F2M_PUBLIC:
            case KeyBuilder.TYPE_EC_F2M_PRIVATE:
                family = KeyPair.ALG_EC_F2M;
                break;
            case KeyBuilder.TYPE_EC_FP_PUBLIC:
            case KeyBuilder.TYPE_EC_FP_PRIVATE:
                family = KeyPair.ALG_EC_FP;
                break;
            default:
                return;
        }
        this.keyFamily = family;
    }

    private void prepareEngine() {
        if (publicKey != null) {
            // When a public key exists, its own getKeyGenerationParameters chooses the parameters.
            // An initialized DSA public key, for example, reuses its p, q and g.
            params = ((KeyBase) publicKey).getKeyGenerationParameters(random);
        }

        switch (keyFamily) {
            case KeyPair.ALG_RSA:
            case KeyPair.ALG_RSA_CRT:
                if (params == null) {
                    params = KeyFactory.buildRsaParams(keyLength, random);
                }

                engine = new RSAKeyPairGenerator();
                break;
            case KeyPair.ALG_DSA:
                // The size check runs even when the parameters came from the key. 1000 fails
                // because 1000 % 64 is 40.
                if (keyLength < 512 || keyLength > 1024 || keyLength % 64 != 0) {
                    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
                }
                if (params == null) {
                    params = AbstractDsaKey.buildStandardParams(keyLength, random);
                }

                engine = new DSAKeyPairGenerator();
                break;
            case KeyPair.ALG_EC_F2M:
            case KeyPair.ALG_EC_FP:
                if (params == null) {
                    params = EcDomainKey.createKeyPairGenerator(keyFamily,
                            keyLength,
                            random
                    );
                }
                engine = new ECKeyPairGenerator();
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }

        // Every family that reaches this line has set engine, since the default branch throws.
        engine.init(params);
    }

    private void buildKeys() {
        byte publicKeyType;
        byte privateKeyType;

        switch (keyFamily) {
            case KeyPair.ALG_RSA:
                publicKeyType = KeyBuilder.TYPE_RSA_PUBLIC;
                privateKeyType = KeyBuilder.TYPE_RSA_PRIVATE;
                break;
            case KeyPair.ALG_RSA_CRT:
                publicKeyType = KeyBuilder.TYPE_RSA_PUBLIC;
                privateKeyType = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
                break;
            case KeyPair.ALG_DSA:
                publicKeyType = KeyBuilder.TYPE_DSA_PUBLIC;
                privateKeyType = KeyBuilder.TYPE_DSA_PRIVATE;
                break;
            case KeyPair.ALG_EC_F2M:
                publicKeyType = KeyBuilder.TYPE_EC_F2M_PUBLIC;
                privateKeyType = KeyBuilder.TYPE_EC_F2M_PRIVATE;
                break;
            case KeyPair.ALG_EC_FP:
                publicKeyType = KeyBuilder.TYPE_EC_FP_PUBLIC;
                privateKeyType = KeyBuilder.TYPE_EC_FP_PRIVATE;
                break;
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                // The return after throwIt lets Java treat both type locals as assigned below.
                return;
        }

        // A length of 0 is replaced by the supplied public key's size.
        if (publicKey != null && keyLength == 0) {
            keyLength = publicKey.getSize();
        }
        // Only missing keys are built, so supplied keys are kept and later overwritten with the
        // generated values.
        if (publicKey == null) {
            publicKey = (PublicKey) KeyBuilder.buildKey(publicKeyType, keyLength, false);
        }
        if (privateKey == null) {
            privateKey = (PrivateKey) KeyBuilder.buildKey(privateKeyType, keyLength, false);
        }
    }

    public final void initKeyPair() {
        // prepareEngine runs before buildKeys. If only a private key was supplied, publicKey is
        // still null here, so the family default sets the parameters before the public key is
        // created.
        prepareEngine();
        buildKeys();

        // These casts need ParameterizedKey keys; the constructor checks this only for supplied keys.
        AsymmetricCipherKeyPair keyPair = engine.generateKeyPair();
        ((ParameterizedKey) publicKey).setParams(keyPair.getPublic());
        ((ParameterizedKey) privateKey).setParams(keyPair.getPrivate());
    }

    /**
     * With only a private key supplied, this returns null until initKeyPair has run.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
