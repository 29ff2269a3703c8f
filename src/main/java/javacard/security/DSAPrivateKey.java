package javacard.security;

/** A DSA private key: x. */
public interface DSAPrivateKey extends PrivateKey, DSAKey {
    void setX(byte[] buffer, short offset, short length);

    short getX(byte[] buffer, short offset);
}
