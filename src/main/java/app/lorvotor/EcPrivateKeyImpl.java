/*
 * Holds an elliptic-curve private scalar behind the Java Card key interface, keeping the scalar in
 * a SecureNumber and the curve domain in the EcDomainKey superclass. The scalar enters through
 * setS or setParams, and getParams combines it with the domain into a Bouncy Castle parameter
 * object once both are present.
 */
package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class EcPrivateKeyImpl extends EcDomainKey implements ECPrivateKey
{
    public SecureNumber keyData = new SecureNumber();

    public EcPrivateKeyImpl(byte keyType, short keyLength)
    {
        super(keyType, keyLength);
    }

    /**
     * The superclass takes the domain from the parameters, and setParams then copies the scalar D.
     */
    public EcPrivateKeyImpl(ECPrivateKeyParameters domainParameters)
    {
        super(domainParameters);
        setParams(domainParameters);
    }

    @Override
    public CipherParameters getParams()
    {
        if (!isInitialized())
        {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new ECPrivateKeyParameters(keyData.toBigInteger(), getDomainParams());
    }

    @Override
    public short getS(byte[] buffer, short offset)
    {
        return keyData.copyTo(buffer, offset);
    }

    @Override
    public void clearKey()
    {
        super.clearKey();
        keyData.clear();
    }

    @Override
    public boolean isInitialized()
    {
        // Both the domain and the scalar must be set; clearKey resets both, so a cleared key
        // reports false.
        return isComplete() && keyData.isValueSet();
    }

    @Override
    public void setParams(CipherParameters params)
    {
        // A parameter object of any other type fails this cast with ClassCastException.
        keyData.setBigInteger(((ECPrivateKeyParameters)params).getD());
    }

    @Override
    public void setS(byte[] buffer, short offset, short length)
    {
        keyData.setBytes(buffer, offset, length);
    }
}
