package com.assaabloy.mobilekeys.api.ble;

/**
 * How strongly a reader's signal must be received before it counts as near: an offset in dB added
 * to each measured RSSI.
 */
public enum RssiSensitivity {
    LOW(-5),
    NORMAL(0),
    HIGH(5);

    private final int value;

    RssiSensitivity(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
