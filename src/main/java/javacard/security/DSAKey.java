package javacard.security;

/** The domain parameters p, q and g of a DSA key. */
public interface DSAKey {
    void setP(byte[] buffer, short offset, short length);

    void setQ(byte[] buffer, short offset, short length);

    void setG(byte[] buffer, short offset, short length);

    short getP(byte[] buffer, short offset);

    short getQ(byte[] buffer, short offset);

    short getG(byte[] buffer, short offset);
}
