package com.assaabloy.seos.access.domain;

/**
 * The number of a key of an application, as the key reference of its commands.
 */
public enum KeyNumber {
    KEY_0((byte) 0x00);

    private final byte reference;

    KeyNumber(byte reference) {
        this.reference = reference;
    }

    public byte reference() {
        return reference;
    }
}
