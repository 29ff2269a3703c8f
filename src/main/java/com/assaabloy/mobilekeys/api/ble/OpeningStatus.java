package com.assaabloy.mobilekeys.api.ble;

/** How an opening ended. */
public enum OpeningStatus {
    SUCCESS,
    REJECTED,
    READER_ANTI_PASSBACK,
    READER_FAILURE,
    TIMED_OUT,
    BLUETOOTH_COMMUNICATION_FAILED,
    BUSY
}
