package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;

import org.a.b.g_2;
import org.a.b.j.d;
import org.a.b.j.g;

/**
 * DSA public key whose y value is kept in keyValues; the domain parameters are handled by the
 * superclass.
 */
public class DsaPublicKeyImpl extends AbstractDsaKey implements
    DSAPublicKey {

    public SecureNumber keyValues = new SecureNumber();

    public DsaPublicKeyImpl(short size) {
        super((byte) 7, size);
    }

    public DsaPublicKeyImpl(g algParams) {
        super(algParams);
        setParams(algParams);
    }

    @Override
    public g_2 getParams() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new g(keyValues.toBigInteger(), ((d)super.getParams()).b());
    }

    @Override
    public void setParams(g_2 algParams) {
        keyValues.setBigInteger(((g) algParams).c());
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
        // A key counts as usable only once y has been set as well as the superclass parameters.
        return super.isInitialized() && keyValues.isValueSet();
    }

    @Override
    public void setY(byte[] dsaY, short off, short len) {
        keyValues.setBytes(dsaY, off, len);
    }

}
