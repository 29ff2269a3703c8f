package app.lorvotor;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

/**
 * Produces key pairs from a caller-supplied random source using the parameters set beforehand.
 */
public interface KeyGenerator {

	public KeyGenerationParameters generateKeyPair(SecureRandom random);

	public void setParams(CipherParameters params);

	public CipherParameters getParams();

}
