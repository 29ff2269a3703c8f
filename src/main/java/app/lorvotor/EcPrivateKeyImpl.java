package app.lorvotor;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.a.b.g_2;
import org.a.b.j.l;

public class EcPrivateKeyImpl extends EcKeyBase implements ECPrivateKey
{
    public SecureNumber keyData = new SecureNumber();

    public EcPrivateKeyImpl(byte keyType, short keyLength)
    {
        super(keyType, keyLength);
    }

    public EcPrivateKeyImpl(l domainParameters)
    {
        super(domainParameters);
        setParams(domainParameters);
    }

    @Override
    public g_2 getParams()
    {
        if (!isInitialized())
        {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new l(keyData.toBigInteger(), getDomainParams());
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
        return isComplete() && keyData.isValueSet();
    }

    @Override
    public void setParams(g_2 params)
    {
        keyData.setBigInteger(((l)params).c());
    }

    @Override
    public void setS(byte[] buffer, short offset, short length)
    {
        keyData.setBytes(buffer, offset, length);
    }
}
