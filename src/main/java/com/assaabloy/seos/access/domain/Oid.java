package com.assaabloy.seos.access.domain;

import java.util.Arrays;

/**
 * An object identifier: a data object of tag 06 whose value is the OID's DER content bytes.
 */
public class Oid extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0x06);

    public Oid(byte[] content) {
        super(TAG, content);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Oid && Arrays.equals(seosData(), ((Oid) o).seosData());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(seosData());
    }
}
