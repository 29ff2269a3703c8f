package com.assaabloy.mobilekeys.api.ble;

/**
 * How a Bluetooth opening is triggered, each with its bit in a reader's advertisement.
 */
public enum OpeningType {
    PROXIMITY(0x01),
    MOTION(0x02),
    SEAMLESS(0x04),
    APPLICATION_SPECIFIC(0x08);

    private final int supportedBitMask;

    OpeningType(int supportedBitMask) {
        this.supportedBitMask = supportedBitMask;
    }

    public int supportedBitMask() {
        return supportedBitMask;
    }
}
