package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosTag;

/**
 * The data objects that GET DATA reads, each with its tag and the type its value reads as.
 */
public class SeosObjects {
    public static final SeosObjects ENDPOINT_PARAMETERS = new SeosObjects(new SeosTag(0xFF02)) {
        @Override
        Object read(byte[] value) {
            return new EndpointParameters(value);
        }
    };
    public static final SeosObjects OTP_COUNTER_VALUE = new SeosObjects(new SeosTag(0xFF03)) {
        @Override
        Object read(byte[] value) {
            return new OtpCounter(value);
        }
    };
    public static final SeosObjects OTP_VALUE = new SeosObjects(new SeosTag(0xFF04)) {
        @Override
        Object read(byte[] value) {
            return new OtpValue(value);
        }
    };

    private final SeosTag tag;

    private SeosObjects(SeosTag tag) {
        this.tag = tag;
    }

    /** Any data object, read as a {@link DataObject}. */
    public static SeosObjects dataObject(SeosTag tag) {
        return new SeosObjects(tag);
    }

    public SeosTag tag() {
        return tag;
    }

    Object read(byte[] value) {
        return new DataObject(tag, value);
    }
}
