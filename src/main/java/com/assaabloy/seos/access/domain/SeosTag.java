package com.assaabloy.seos.access.domain;


/**
 * A BER-TLV tag of one to three bytes (ISO 7816-4, X.690), e.g. 0x5C or 0xFF01.
 */
public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    /** The tag's bytes, the first byte first. */
    public byte[] toBytes() {
        int length = tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (tag >> (8 * (length - 1 - i)));
        }
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeosTag && ((SeosTag) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return String.format("%02X", tag);
    }
}
