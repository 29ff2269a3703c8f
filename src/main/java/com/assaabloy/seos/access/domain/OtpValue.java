package com.assaabloy.seos.access.domain;

import java.nio.charset.StandardCharsets;

/**
 * A one-time password, as the digits that the card sends.
 */
public class OtpValue {
    private final String value;

    public OtpValue(byte[] data) {
        this.value = new String(data, StandardCharsets.US_ASCII);
    }

    public String formatted() {
        return value;
    }
}
