/*
 * Holds the public value Y of a DSA key on top of the domain parameters kept by AbstractDsaKey,
 * and converts between the card-style byte interface and Bouncy Castle parameters. The key counts
 * as initialized only once both the base state and Y are set, and getParams refuses to build
 * parameters before that.
 */
package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaPublicKeyImpl extends AbstractDsaKey implements
    DSAPublicKey {

    public SecureNumber keyValues = new SecureNumber();

    public DsaPublicKeyImpl(short size) {
        super((byte) 7, size);
    }

    public DsaPublicKeyImpl(DSAPublicKeyParameters algParams) {
        super(algParams);
        // The superclass constructor takes the domain parameters, while Y is stored separately
        // here.
        setParams(algParams);
    }

    @Override
    public CipherParameters getParams() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new DSAPublicKeyParameters(keyValues.toBigInteger(), ((DSAKeyParameters)super.getParams()).getParameters());
    }

    @Override
    public void setParams(CipherParameters algParams) {
        // Any parameter object other than DSAPublicKeyParameters fails this cast with a
        // ClassCastException.
        keyValues.setBigInteger(((DSAPublicKeyParameters) algParams).getY());
    }

    @Override
    public void clearKey() {
        super.clearKey();
        keyValues.clear();
    }

    @Override
    public short getY(byte[] dsaY, short off) {
        short r = keyValues.copyTo(dsaY, off);
        return r;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized() && keyValues.isValueSet();
    }

    @Override
    public void setY(byte[] dsaY, short off, short len) {
        keyValues.setBytes(dsaY, off, len);
    }

}
