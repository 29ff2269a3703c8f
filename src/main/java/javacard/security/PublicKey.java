package javacard.security;

/** The public key of a key pair. */
public interface PublicKey extends Key {
}
