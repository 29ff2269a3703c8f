package com.assaabloy.mobilekeys.api.ble;

/**
 * The outcome that a reader reported for an opening, with the data it sent.
 */
public class OpeningResult {
    private final OpeningStatus status;
    private final byte[] payload;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus status, byte[] payload, OpeningType openingType) {
        this.status = status;
        this.payload = payload;
        this.openingType = openingType;
    }

    public OpeningStatus getStatus() {
        return status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
