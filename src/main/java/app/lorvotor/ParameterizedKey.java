package app.lorvotor;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

/**
 * A key that gives the parameters for generating a key pair from a random source, and whose
 * cipher parameters can be set and read.
 */
public interface ParameterizedKey {

	public KeyGenerationParameters getKeyGenerationParameters(SecureRandom random);

	public void setParams(CipherParameters params);

	public CipherParameters getParams();

}
