package app.lorvotor;

import java.security.SecureRandom;

import org.a.b.g_2;
import org.a.b.n;

/**
 * Produces key pairs from a caller-supplied random source using the parameters set beforehand.
 */
public interface KeyGenerator {

	public n generateKeyPair(SecureRandom random);

	public void setParams(g_2 params);

	public g_2 getParams();

}
