package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * A BER-TLV data object: a tag and its value.
 */
public abstract class SeosObject {
    private final SeosTag tag;
    private final byte[] data;

    protected SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data.clone();
    }

    /** Tag, BER length and value. */
    public byte[] tlvEncode() {
        return new FluentOutputStream().write(tag.toBytes()).writeLength(data.length).write(data).toByteArray();
    }
}
