/*
 * Bridges Android GATT server callbacks for the peripheral role to a PeripheralGattServer
 * listener. Each incoming event is reposted as a task on the TaskExecutor, which is held only
 * weakly, so the listener runs on the executor, while any response the client asked for is sent
 * immediately on the callback thread. Characteristic writes deliver the payload, and descriptor
 * writes report a notification subscribe or unsubscribe. Successful notification sends signal
 * readiness for the next packet.
 */
package app.lorvotor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeripheralGattServerCallback extends GattServerCallback {

    private static final Logger LOG = LoggerFactory.getLogger(PeripheralGattServerCallback.class);

    /**
     * Listener that receives every reposted event.
     */
    private final PeripheralGattServer callback;
    /**
     * Must be set through setGattServer before a request needing a response arrives, since every
     * response is sent through it.
     */
    private BluetoothGattServer gattServer;

    /**
     * Held through a WeakReference, so this callback does not keep the executor reachable.
     */
    private final WeakReference<TaskExecutor> executorRef;

    public PeripheralGattServerCallback (TaskExecutor executor, PeripheralGattServer callback) {
        this.executorRef = new WeakReference<>(executor);
        this.callback = callback;
    }

    public void setGattServer(BluetoothGattServer server) {
        this.gattServer = server;
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, final int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, final byte[] value) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        // The listener sees the payload later on the executor, independently of the response sent
        // below, which echoes the same bytes with success status at offset 0.
        executorRef.get().post(new Runnable() { @Override public void run() {
            callback.onPacketReceived(device, value);
        }});
        if(responseNeeded){
            LOG.debug("Sending response");
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, final int newState) {
        super.onConnectionStateChange(device, status, newState);
        executorRef.get().post(new Runnable() { @Override public void run() {
            // Only the connected and disconnected states reach the listener; any other state is
            // dropped.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    callback.onConnected(device);
                    break;
                case  BluetoothProfile.STATE_DISCONNECTED:
                    callback.onDisconnected(device);
                    break;
                default:
                    break;
            }
        }});
    }

    @Override
    public void onDescriptorWriteRequest(final BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        // Subscribing is reported and then immediately followed by onReadyToReceive in the same
        // task. Values other than the two standard ones trigger no callback but still get a
        // response.
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            LOG.debug("Subscribe device to notifications: " + device);
            executorRef.get().post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotificationsSubscribed(device);
                    callback.onReadyToReceive(device);
                }
            });
        }
        else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            LOG.debug("Unsubscribe device from notifications: " + device);
            executorRef.get().post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotificationsUnsubscribed(device);
                }
            });
        }
        if(responseNeeded){
            LOG.debug("Sending response");
            // The written value is stored on the descriptor before the success response echoes it.
            descriptor.setValue(value);
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
        }
    }

    @Override
    public void onMtuChanged(final BluetoothDevice device, final int mtu) {
        LOG.debug("onMtuChanged, value: " + mtu);
        executorRef.get().post(new Runnable() { @Override public void run() {
            callback.onMtuChanged(device, mtu);
        }});
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        super.onNotificationSent(device, status);
        executorRef.get().post(new Runnable() { @Override public void run() {
            // Only a successful send marks the device ready again; after a failed send the
            // listener is not called.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onReadyToReceive(device);
            }
        }});
    }

    /**
     * Static accessor for the listener held by a given callback instance.
     */
    public static PeripheralGattServer getCallback(PeripheralGattServerCallback ref) {
        return ref.callback;
    }
}
