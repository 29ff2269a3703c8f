/*
 * Receives retry decisions for an error code, along with session state changes, failed connections
 * and disconnections for a peer Device. GattConnector passes an instance on to BleGattRequester.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionCallbacks {
    boolean shouldRetry(Device peer, int errorCode);

    void onStateChanged(SessionState state);

    void onConnectionFailed(Device peer, SessionState newState);

    void onDisconnected(Device peer, SessionState state);
}
