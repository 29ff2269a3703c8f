package com.assaabloy.mobilekeys.api.ble;

/**
 * A reader's RSSI thresholds, in dBm: near, medium, far and out of range.
 */
public class RssiConfiguration {
    private final int near;
    private final int medium;
    private final int far;
    private final int none;

    public RssiConfiguration(int near, int medium, int far, int none) {
        this.near = near;
        this.medium = medium;
        this.far = far;
        this.none = none;
    }

    /** The RSSI at and above which the phone counts as near the reader. */
    public int near() {
        return near;
    }
}
