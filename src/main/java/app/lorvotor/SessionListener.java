package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * Receives session requests and lifecycle events from the BLE service.
 */
public interface SessionListener {
    void onSessionRequested(SessionRequest request);

    PeripheralCallback openSession(SessionRequest request);

    void onClose();

    void onOpen();

    void onStateUpdate(SessionState state);
}
