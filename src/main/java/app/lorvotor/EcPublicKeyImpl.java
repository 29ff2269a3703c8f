/*
 * Holds an EC public key: curve data comes from EcDomainKey and the point W is kept as encoded
 * bytes in a SecureNumber. getParams decodes those bytes on the parent's curve into Bouncy Castle
 * parameters, so a W set through setW must be an encoding that the curve's decodePoint accepts.
 */
package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.ECPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class EcPublicKeyImpl extends EcDomainKey implements	ECPublicKey {
	public SecureNumber	ecValue	= new SecureNumber();

	public EcPublicKeyImpl(byte keyType, short keyLength) {
		super(keyType, keyLength);
	}

	public EcPublicKeyImpl(ECPublicKeyParameters ecParams) {
		super(ecParams);
		setParams(ecParams);
	}

	@Override
	public CipherParameters getParams() {
		if (!isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		ECDomainParameters curve = getDomainParams();
		// Decodes from a transient copy, leaving the stored bytes untouched.
		return new ECPublicKeyParameters(curve.getCurve().decodePoint(ecValue.toNewArray((byte) 1)),
				curve);
	}

	@Override
	public void setParams(CipherParameters params) {
		// Stores the uncompressed encoding: a leading 0x04, then X and Y.
		ecValue.setBytes(((ECPublicKeyParameters) params).getQ().getEncoded(false));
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
		return isComplete() && ecValue.isValueSet();
	}

	@Override
	public void setW(byte[] buffer, short offset, short length) {
		ecValue.setBytes(buffer, offset, length);
	}

}
