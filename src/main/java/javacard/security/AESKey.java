package javacard.security;

/** An AES key. */
public interface AESKey extends SecretKey {
    void setKey(byte[] keyData, short kOff);

    byte getKey(byte[] keyData, short kOff);
}
