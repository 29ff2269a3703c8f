package app.lorvotor;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

/**
 * Default parameters for generating RSA key pairs.
 */
public final class KeyFactory {
    private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);
    private static final int PRIME_CERTAINTY = 80;

    private KeyFactory() {
    }

    public static KeyGenerationParameters buildRsaParams(short keyLength, SecureRandom random) {
        return new RSAKeyGenerationParameters(PUBLIC_EXPONENT, random, keyLength, PRIME_CERTAINTY);
    }
}
