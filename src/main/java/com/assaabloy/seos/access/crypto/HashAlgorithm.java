package com.assaabloy.seos.access.crypto;

/** The hashes of the session key derivation. */
public enum HashAlgorithm {
    SHA_1,
    SHA_256
}
