package com.assaabloy.mobilekeys.api.ble;

/**
 * How a Bluetooth opening is triggered.
 */
public enum OpeningType {
    PROXIMITY,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC
}
