package javacard.security;

/** An elliptic curve public key: the point W. */
public interface ECPublicKey extends PublicKey, ECKey {
    void setW(byte[] buffer, short offset, short length);

    short getW(byte[] buffer, short offset);
}
