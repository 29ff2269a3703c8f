/*
 * Runs the device as a BLE GATT server that readers connect to. isEnabled opens the server with
 * one primary service and one write-without-response plus notify characteristic, with their UUIDs
 * derived from ServiceConfig. PeripheralGattServerCallback forwards connection events to the
 * public on* methods. Connected devices are tracked by address together with their ReaderDevice,
 * and a single protocolHandler taken in onConnected turns each written packet into the next
 * notification sent through writeValue. isEnabled must succeed before any device callback, since
 * writeValue and onConnected use gattServer.
 */
package app.lorvotor;

import lorvotor.ReaderDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Pair;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeripheralGattServer extends BleService {

    private static final Logger logger = LoggerFactory.getLogger(PeripheralGattServer.class);

    /**
     * Keyed by device address; first is the latest BluetoothDevice seen for that address, and
     * second is the session created in onConnected.
     */
    private final Map<String, Pair<BluetoothDevice, ReaderDevice>> connectedDevices = new HashMap<>();
    /**
     * One handler serves all devices and is replaced by each accepted connection; it stays null
     * until the first one.
     */
    private PeripheralCallback protocolHandler;
    private SessionState sessionState = SessionState.CLOSED;
    private BluetoothGattServer gattServer;
    private PeripheralGattServerCallback gattServerCallback;
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public PeripheralGattServer(TaskExecutor taskExecutor, Context context, SessionListener connectionConfig, ServiceConfig connectionSettings){
        super(taskExecutor, context, connectionConfig, connectionSettings);
    }

    private void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
        getParent().onStateUpdate(sessionState);
    }

    /**
     * Swaps in the newest BluetoothDevice object while keeping the existing ReaderDevice; unknown
     * addresses are only logged.
     */
    private void refreshDevice(BluetoothDevice d) {
        Pair<BluetoothDevice, ReaderDevice> entry = connectedDevices.get(d.getAddress());
        if(entry != null)
            connectedDevices.put(d.getAddress(), new Pair<>(d, entry.second));
        else
            logger.error("Call received for device that is not connected");
    }

    /**
     * When the protocol has data ready, its read value is pushed as a notification; otherwise the
     * state moves to RECEIVE and the next write from the reader moves the exchange on.
     */
    private void sendNextPacket(String address) {
        if (protocolHandler.isEnabled()) {
            setSessionState(SessionState.TRANSMIT);
            writeValue(address, protocolHandler.getReadValue());
        } else {
            setSessionState(SessionState.RECEIVE);
            logger.debug("Protocol is waiting for next packet");
        }
    }

    private boolean isDeviceAccepted(BluetoothDevice d) {
        return true;
    }

    public void onNotificationsSubscribed(BluetoothDevice d) {
        Pair<BluetoothDevice, ReaderDevice> subscription = connectedDevices.get(d.getAddress());
        if (subscription != null) {
            subscription.second.setEnabled(true);
            setSessionState(SessionState.SUBSCRIBED);
            refreshDevice(d);
        }
        else
            logger.error("subscribedToNotifications call received for device that is not connected");
    }

    public void onMtuChanged(BluetoothDevice d, int mtu) {
        refreshDevice(d);
        protocolHandler.onMtuChanged(mtu);
    }

    public void onReadyToReceive(BluetoothDevice d) {
        logger.debug("remoteDeviceIsReadyToReceive: {}", d.getAddress());

        Pair<BluetoothDevice, ReaderDevice> subscription = connectedDevices.get(d.getAddress());
        if (subscription != null) {
            refreshDevice(d);
            this.sendNextPacket(subscription.second.address());
        }
        else
            logger.error("remoteDeviceIsReadyToReceive call received for device that is not connected");
    }

    /**
     * Writes only to devices whose ReaderDevice is enabled, which onNotificationsSubscribed sets.
     * The notification is sent without confirmation, and the result is whatever
     * notifyCharacteristicChanged reports.
     */
    @Override public boolean writeValue(String address, byte[] value) {
        Pair<BluetoothDevice, ReaderDevice> device = connectedDevices.get(address);
        if (device == null || !device.second.isEnabled()) {
            logger.debug("Can't write packet. Not connected or registered to: {}", address);
            return false;
        }

        // The service and characteristic are looked up by the UUIDs that isEnabled stored.
        BluetoothGattService service = gattServer.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        characteristic.setValue(value);
        boolean success = gattServer.notifyCharacteristicChanged(device.first, characteristic, false);
        logger.debug("Response sent, success: {}", success);

        return success;
    }

    /**
     * Removes the entry first, then hands the session to the parent, resets the protocol handler
     * and reports DISCONNECTED; unknown devices are only logged.
     */
    public void onDisconnected(BluetoothDevice d) {
        Pair<BluetoothDevice, ReaderDevice> entry = connectedDevices.get(d.getAddress());
        if (entry != null) {
            connectedDevices.remove(entry.first.getAddress());
            getParent().onSessionRequested(entry.second);
            protocolHandler.onDisconnected();
            setSessionState(SessionState.DISCONNECTED);
        } else {
            logger.error("disconnected call received for device that is not connected");
        }
    }

    @Override
    public boolean isEnabled() {

        ServiceConfig settings = getConfig();

        // Both UUIDs are derived again on each call from the current ServiceConfig.
        serviceUuid = AdvertisementData.deriveServiceUuid(
                                            settings.getKeyAlias(),
                                            settings.getMaxAttempts());

        characteristicUuid = AdvertisementData.deriveCharacteristicUuid(
                            settings.getLabel(),
                            settings.getMaxAttempts());

        // The callback is built before the server exists and receives it through setGattServer
        // once openGattServer returns non-null.
        gattServerCallback = new PeripheralGattServerCallback(getHandler(), this);
        gattServer = getBluetoothManager().openGattServer(getContext(), gattServerCallback);

        if(gattServer != null){
            logger.debug("Opened GATT Server: #{}", gattServer.hashCode());
            gattServerCallback.setGattServer(gattServer);

            BluetoothGattService svc = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(characteristicUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // UUID.fromString throws IllegalArgumentException if the settings tag is not a valid
            // UUID string; the descriptor starts with notifications marked as enabled.
            BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString(settings.getSettingsTag()), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            ch.addDescriptor(cccd);

            svc.addCharacteristic(ch);

            gattServer.addService(svc);
            getParent().onClose();
            return true;
        }

        logger.error("Unable to open GATT server");
        return false;
    }

    @Override
    public void setActive(boolean active) {
        // Entries stay in connectedDevices here; each one is removed when onDisconnected arrives
        // for that device.
        for (Pair<BluetoothDevice, ReaderDevice> device : connectedDevices.values()) {
            logger.debug("Disconnecting from {}", device.first.getAddress());
            gattServer.cancelConnection(device.first);
            setSessionState(SessionState.DISCONNECTING);
        }

        // When active is true, destroyAll is also called after the cancellations.
        if(active == true){
            logger.warn("Doing forceful disconnect");
            destroyAll();
        }
    }

    @Override
    public boolean onStart() {
        // Closing clears the server, callback and UUIDs and informs the parent through onOpen.
        // When no server is open nothing happens, and the result is true in both cases.
        if(gattServer != null) {
            logger.debug("Closing GATT Server: {}", gattServer.hashCode());

            gattServer.close();
            gattServer = null;
            gattServerCallback = null;
            serviceUuid = null;
            characteristicUuid = null;

            getParent().onOpen();
        }

        return true;
    }

    /**
     * The device is refreshed first; the packet then goes to the protocol handler, and
     * sendNextPacket decides whether to answer at once.
     */
    public void onPacketReceived(BluetoothDevice d, byte[] value) {
        refreshDevice(d);

        if (isDeviceAccepted(d)) {
            logger.debug("packetReceived: {} from: {}", HexUtils.toHex(value), d.getAddress());
            protocolHandler.onDataWritten(value);
            sendNextPacket(d.getAddress());
            return;
        }
        logger.warn("Unexpected characteristic changed , value: " + HexUtils.toHex(value) + ", ignoring!");
    }

    public void onConnected(BluetoothDevice d) {
        // The session is built from the device address and name. The parent may return no handler,
        // or the handler may decline; in both cases the connection is cancelled and nothing is
        // stored.
        ReaderDevice session = new ReaderDevice(d.getAddress(), d.getName());

        // Try to acquire protocol
        PeripheralCallback handler = this.getParent().openSession(session);
        if (handler != null && handler.shouldAcceptDevice(session)) {
            protocolHandler = handler;
        } else {
            gattServer.cancelConnection(d);
            return;
        }

        // Only accepted devices reach this point, so later callbacks for them find an entry in
        // connectedDevices.
        setSessionState(SessionState.CONNECTED);
        connectedDevices.put(d.getAddress(), new Pair<>(d, session));
    }

    public void onNotificationsUnsubscribed(BluetoothDevice d) {
        Pair<BluetoothDevice, ReaderDevice> subscription = connectedDevices.get(d.getAddress());
        if (subscription != null) {
            // Disables writes to this device; writeValue returns false until the device subscribes
            // again.
            subscription.second.setEnabled(false);
            refreshDevice(d);
            setSessionState(SessionState.UNSUBSCRIBED);
        }
        else
            logger.error("unsubscribedToNotifications call received for device that is not connected");
    }
}
