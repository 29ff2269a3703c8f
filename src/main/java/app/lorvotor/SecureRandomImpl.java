/*
 * Serves Java Card RandomData requests from a Bouncy Castle DigestRandomGenerator built on SHA-1.
 * generateData draws bytes straight from the generator, and setSeed mixes caller bytes into its
 * state rather than replacing it.
 */
package app.lorvotor;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.RandomData;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.RandomGenerator;

public class SecureRandomImpl extends RandomData {
	public RandomGenerator randomSource;

	public SecureRandomImpl() {
		super();
		this.randomSource = new DigestRandomGenerator(new SHA1Digest());
	}

	@Override
	public void generateData(byte[] buffer, short offset, short length) {
		randomSource.nextBytes(buffer, offset, length);
	}

	@Override
	public void setSeed(byte[] buffer, short offset, short length) {
		// Copies the requested slice into its own array because addSeedMaterial takes a whole
		// array.
		byte[] seed = JCSystem.makeTransientByteArray(length,
				JCSystem.CLEAR_ON_RESET);
		Util.arrayCopyNonAtomic(buffer, offset, seed, (short) 0, length);
		randomSource.addSeedMaterial(seed);
	}

}
