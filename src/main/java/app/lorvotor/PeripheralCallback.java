/*
 * Callbacks a GATT peripheral uses to accept or reject devices, report readiness and MTU changes,
 * receive written data, supply read values and signal disconnection.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface PeripheralCallback {

    boolean shouldAcceptDevice(Device device);

    boolean isReady();

    void onMtuChanged(int mtu);

    boolean isEnabled();

    void onDataWritten(byte[] data);

    byte[] getReadValue();

    void onDisconnected();

}
