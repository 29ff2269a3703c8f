package com.assaabloy.mobilekeys.api.ble;

/**
 * The state of a Bluetooth session with a reader.
 */
public enum SessionState {
    CLOSED,
    CONNECTING,
    CONNECTED,
    REQUEST_CONNECTION_PRIORITY,
    DISCOVERING,
    DISCOVERED,
    REQUESTING_MTU_UPDATE,
    MTU_UPDATED,
    SUBSCRIBING,
    SUBSCRIBED,
    UNSUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    TIMEOUT,
    DISCONNECTING,
    DISCONNECTED;

    /** The session is over. */
    public boolean isFinal() {
        return this == CLOSED || this == DISCONNECTED || this == TIMEOUT;
    }

    /** A lost link may be connected again: only while the session is being set up. */
    public boolean canReconnect() {
        return this == CONNECTING || this == CONNECTED || this == REQUEST_CONNECTION_PRIORITY
                || this == DISCOVERING || this == DISCOVERED;
    }
}
