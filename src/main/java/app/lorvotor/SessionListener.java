/*
 * The parent listener held by BleService: openSession returns the PeripheralCallback for a
 * requested device, and the other methods receive session events.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionListener {
    void onSessionRequested(Device request);

    PeripheralCallback openSession(Device request);

    void onClose();

    void onOpen();

    void onStateUpdate(SessionState state);
}
