package com.assaabloy.seos.access.domain;

/**
 * A data object of any tag that has no type of its own.
 */
public class DataObject extends SeosObject {
    public DataObject(SeosTag tag, byte[] data) {
        super(tag, data);
    }
}
