package javacard.security;

/** The private key of a key pair. */
public interface PrivateKey extends Key {
}
