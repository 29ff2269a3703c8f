package com.assaabloy.mobilekeys.api.ble;

/**
 * How strongly a reader's signal must be received before it counts as near.
 */
public enum RssiSensitivity {
    LOW,
    NORMAL,
    HIGH
}
