/*
 * Holds a DSA private key: the domain parameters are kept by AbstractDsaKey and the secret x in a
 * SecureNumber. Bytes set through setX and Bouncy Castle parameters set through setParams land in
 * the same store. getParams joins x back with the domain parameters, and the key counts as
 * initialized only once both parts are present.
 */
package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.DSAPrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

public class DsaPrivateKeyImpl extends AbstractDsaKey implements DSAPrivateKey {
	public SecureNumber	dsaValue	= new SecureNumber();

	public DsaPrivateKeyImpl(DSAPrivateKeyParameters dsaParams) {
		super(dsaParams);
		// Stores x padded to at least 32 bytes by SecureNumber.setBigInteger.
		setParams(dsaParams);
	}

	public DsaPrivateKeyImpl(short length) {
		// DSA private key type
		super((byte) 8, length);
	}

	@Override
	public CipherParameters getParams() {
		if (!isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		return new DSAPrivateKeyParameters(dsaValue.toBigInteger(), ((DSAKeyParameters) super.getParams()).getParameters());
	}

	@Override
	public void setParams(CipherParameters params) {
		dsaValue.setBigInteger(((DSAPrivateKeyParameters) params).getX());
	}

	@Override
	public void clearKey() {
		super.clearKey();
		dsaValue.clear();
	}

	@Override
	public short getX(byte[] buffer, short offset) {
		return dsaValue.copyTo(buffer, offset);
	}

	@Override
	public boolean isInitialized() {
		return super.isInitialized() && dsaValue.isValueSet();
	}

	@Override
	public void setX(byte[] buffer, short offset, short length) {
		dsaValue.setBytes(buffer, offset, length);
	}

}
