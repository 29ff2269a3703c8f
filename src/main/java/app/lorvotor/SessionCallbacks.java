package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * Callbacks from the GATT layer that report retries, state and connection changes to the owner.
 */
public interface SessionCallbacks {
    boolean shouldRetry(Peer peer, int errorCode);

    void onStateChanged(SessionState state);

    void onConnectionChanged(Peer peer, SessionState newState);

    void onPacketSent(Peer peer, SessionState state);
}
