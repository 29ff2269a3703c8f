package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.ECPublicKey;

import org.a.b.g_2;
import org.a.b.j.i;
import org.a.b.j.m;

/**
 * EC public key storing the point W as raw bytes and the curve as domain parameters.
 */
public class EcPublicKeyImpl extends AbstractEcKey implements	ECPublicKey {
	public SecureNumber	ecValue	= new SecureNumber();

	public EcPublicKeyImpl(byte keyType, short keyLength) {
		super(keyType, keyLength);
	}

	public EcPublicKeyImpl(m ecParams) {
		super(ecParams);
		setParams(ecParams);
	}

	@Override
	public g_2 getParams() {
		if (!isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		i curve = getDomainParams();
		// Decodes the stored bytes into a point on the curve; the copy is a transient array of
		// memory type 1.
		return new m(curve.a().a(ecValue.toNewArray((byte) 1)),
				curve);
	}

	@Override
	public void setParams(g_2 params) {
		// Stores the point in its encoded byte form.
		ecValue.setBytes(((m) params).c().q());
	}

	@Override
	public void clearKey() {
		super.clearKey();
		ecValue.clear();
	}

	@Override
	public short getW(byte[] buffer, short offset) {
		return ecValue.copyTo(buffer, offset);
	}

	@Override
	public boolean isInitialized() {
		// Needs both the curve and W; W alone is not enough.
		return isDomainInitialized() && ecValue.isValueSet();
	}

	@Override
	public void setW(byte[] buffer, short offset, short length) {
		ecValue.setBytes(buffer, offset, length);
	}

}
