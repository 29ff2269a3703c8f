package com.assaabloy.mobilekeys.api.ble;

/** Whether the phone moves towards a reader, away from it, or neither. */
public enum Movement {
    STATIC,
    TOWARDS,
    AWAY
}
