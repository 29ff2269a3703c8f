package app.lorvotor;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.RandomData;

import org.a.b.b.d;
import org.a.b.k.a_2;
import org.a.b.k.b_2;

/**
 * RandomData backed by a generator object built once in the constructor.
 */
public class SecureRandomImpl extends RandomData {
	public b_2 randomSource;

	public SecureRandomImpl() {
		super();
		this.randomSource = new a_2(new d());
	}

	@Override
	public void generateData(byte[] buffer, short offset, short length) {
		randomSource.a(buffer, offset, length);
	}

	@Override
	public void setSeed(byte[] buffer, short offset, short length) {
		// The seed is copied into a clear-on-reset transient buffer, so the caller's array can be
		// reused right after this returns.
		byte[] seed = JCSystem.makeTransientByteArray(length,
				JCSystem.CLEAR_ON_RESET);
		Util.arrayCopyNonAtomic(buffer, offset, seed, (short) 0, length);
		// Passes the seed copy to the generator.
		randomSource.a(seed);
	}

}
