/*
 * Drives one central-side GATT session against a peripheral that offers one of several configured
 * service and characteristic pairs. connect opens the link, and retryConnect allows up to three
 * attempts. Connection, discovery, MTU and notification events then move the session forward:
 * onServicesDiscovered picks the first configured service present, and subscribeNotifications
 * enables notifications on its characteristic. Data then alternates, with continueProtocol either
 * writing the protocol's next fragment or waiting for a notification, whose bytes go to the
 * protocol before the next step is chosen. Every state change goes through setState, which informs
 * the session listener, and close releases the GATT handle and resets the connection fields.
 * Subclasses supply connectGatt, connection priority, MTU handling and supportsService.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central side of a GATT session. After a connect request the session moves through
 * CONNECTING, CONNECTED, DISCOVERING, DISCOVERED (optionally MTU_UPDATED) and SUBSCRIBING,
 * then alternates between TRANSMIT and RECEIVE while fragments are exchanged, and ends with
 * DISCONNECTING, DISCONNECTED and CLOSED.
 */
public abstract class GattConnection implements GattConnectionListener {
    private static final Logger LOG = LoggerFactory.getLogger(GattConnection.class);
    /**
     * Counts total connection attempts, not retries: connect decrements it before each attempt and
     * retryConnect gives up once it reaches zero, so one call to connect can lead to three
     * attempts in all.
     */
    private static final int MAX_CONNECT_ATTEMPTS = 3;
    /**
     * Equals the largest ATT MTU the Bluetooth specification allows.
     */
    public static final int DESIRED_MTU = 517;
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it
     * turns on notifications at the peripheral.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final TaskExecutor executor;

    private final SessionCallbacks stateListener;
    private final ConnectionConfig config;
    /**
     * Chooses when connection priority is requested: right after connectGatt for BEFORE_CONNECTED,
     * or on reaching CONNECTED for AFTER_CONNECTED.
     */
    private final ConnectionConfig.ConnectMode priorityTiming;
    private PeripheralCallback protocol;
    private BluetoothGatt gatt;
    /**
     * Characteristic of the chosen service, looked up in subscribeNotifications and then used for
     * every fragment write.
     */
    private BluetoothGattCharacteristic characteristic;
    private GattCallback callback;
    private Device target;
    private int connectAttempts = MAX_CONNECT_ATTEMPTS;
    /**
     * Starts CLOSED; isOpen and the event handlers consult it, and only setState assigns it.
     */
    private SessionState state = SessionState.CLOSED;
    private final Context context;

    /**
     * Candidate service and characteristic pairs keyed by index; the key of the first service the
     * peripheral offers becomes serviceIndex.
     */
    private final Map<Integer, UuidPair> serviceUuids;
    /**
     * Stays -1 until onServicesDiscovered finds a matching service, so getServiceUuid and
     * getCharacteristicUuid only give meaningful results after discovery.
     */
    private Integer serviceIndex = -1;


    public GattConnection(Context context, TaskExecutor executor, Map<Integer, UuidPair> serviceUuids, SessionCallbacks stateListener, ConnectionConfig config, ConnectionConfig.ConnectMode priorityTiming) {
        this.context = context;
        this.executor = executor;
        this.serviceUuids = serviceUuids;
        this.stateListener = stateListener;
        this.config = config;
        this.priorityTiming = priorityTiming;
    }

    /**
     * Discovery completes asynchronously in onServicesDiscovered; if the stack refuses to start
     * it, the exception is raised before the state changes, so the session stays CONNECTED.
     */
    private void discoverServices(BluetoothGatt gatt) {
        LOG.debug("Discover services");
        if (!gatt.discoverServices()) {
            throw new FragmentException("Start discover services failed", true);
        }
        setState(SessionState.DISCOVERING);
    }

    /**
     * When this method is called, the transport can expect a write request to be issued.
     */
    private void writeFragment(BluetoothGatt gatt, byte[] fragment) {
        // The write uses the no-response write type set in subscribeNotifications, and its
        // completion is reported through onWriteComplete, which calls continueProtocol again.
        setState(SessionState.TRANSMIT);
        characteristic.setValue(fragment);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new FragmentException("Failed to write to characteristic, fragment: " + HexUtils.toHex(fragment), true);
        }
        LOG.debug("Characteristic write, value: {}", HexUtils.toHex(fragment));
    }

    /**
     * Resolves the address string to a BluetoothDevice through the system Bluetooth adapter.
     */
    private BluetoothDevice getRemoteDevice(Context c, String address) {
        BluetoothManager bluetoothManager = (BluetoothManager)c.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter.getRemoteDevice(address);
    }

    private UUID getServiceUuid() {
        return serviceUuids.get(serviceIndex).getServiceUuid();
    }

    private UUID getCharacteristicUuid() {
        return serviceUuids.get(serviceIndex).getCharacteristicUuid();
    }

    /**
     * Enables notifications on the characteristic by writing its client configuration descriptor.
     */
    private void subscribeNotifications(BluetoothGatt gatt) {
        UUID characteristicUUID = getCharacteristicUuid();

        // Both UUIDs come from the pair selected by serviceIndex during discovery.
        characteristic = gatt.getService(getServiceUuid()).getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            throw new FragmentException("Could not find characteristic", true);
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (characteristic == null) {
            throw new FragmentException("Could not find notify characteristic " + characteristicUUID);
        }

        LOG.debug("Enabling characteristic notifications for " + characteristicUUID);
        // setCharacteristicNotification only enables local delivery on Android; the descriptor
        // write below is what asks the peripheral to send notifications.
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        LOG.debug("Writing descriptor for characteristic: " + descriptor.getCharacteristic().getUuid());
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean success = gatt.writeDescriptor(descriptor);
        LOG.debug("Write success ? " + success);

        if (!success) {
            throw new FragmentException("Unable to write to descriptor (subscribe to characteristic update notifications): " + CLIENT_CONFIG_DESCRIPTOR_UUID.toString());
        }
        setState(SessionState.SUBSCRIBING);
    }

    /**
     * When isEnabled is true, the fragment returned by getReadValue is written at once; otherwise
     * the session waits in RECEIVE until onNotification delivers the next packet.
     */
    private void continueProtocol(BluetoothGatt gatt) {
        if (protocol.isEnabled()) {
            writeFragment(gatt, protocol.getReadValue());
        } else {
            setState(SessionState.RECEIVE);
            LOG.debug("Protocol is waiting for next packet");
        }
    }

    /**
     * A GATT_SUCCESS status counts as a normal end and is reported as a disconnect. Any other
     * status is reported as a failed connection. Both paths then release the GATT handle.
     */
    private void handleDisconnect(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            stateListener.onDisconnected(target, state);
        } else {
            // unexpected disconnect
            stateListener.onConnectionFailed(target, state);
        }
        // The listener is told before the state becomes DISCONNECTED, so it receives the state the
        // session was in when the link dropped.
        setState(SessionState.DISCONNECTED);
        close();
    }

    private void onConnected(BluetoothGatt gatt) {
        // Connection priority is requested here only in AFTER_CONNECTED mode; the listener then
        // gets the remaining attempt count, and service discovery starts immediately.
        setState(SessionState.CONNECTED);

        if (priorityTiming == ConnectionConfig.ConnectMode.AFTER_CONNECTED) {
            requestConnectionPriority(this.gatt, config.getConnectionPriority());
        }
        stateListener.shouldRetry(target, connectAttempts);
        discoverServices(gatt);
    }

    private void retryConnect(int status) {
        // give up when no attempts are left
        if (connectAttempts <= 0) {
            LOG.error("Failed to connect to device after {} attempts", MAX_CONNECT_ATTEMPTS);
            setState(SessionState.DISCONNECTED);
            // Refilling before the throw lets a later connect call start with a full count.
            connectAttempts = MAX_CONNECT_ATTEMPTS;
            throw new FragmentException("Failed to connect after " + MAX_CONNECT_ATTEMPTS + " attempts", true);
        }
        LOG.warn("Retrying connection because of error: {}", GattErrors.gattConnectionStatusToMessage(status));
        Device target = this.target;
        PeripheralCallback protocol = this.protocol;

        protocol.onDisconnected();
        // The old handle is disconnected and closed directly rather than through close, so the
        // target, the protocol and the attempt count survive for the reconnect.
        this.gatt.disconnect();
        this.gatt.close();
        if (connectAttempts == 1) {
            try {
                LOG.warn("Last chance before we give up. Try waiting 200ms before we reconnect...");
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LOG.error("Error while sleeping for reconnection", e);
            }
        }
        connect(target, protocol);
    }

    /**
     * Matches by device address against the current target, so events from an older handle to the
     * same device also pass; it fails when no target is set, as after close.
     */
    private boolean isActiveGatt(BluetoothGatt gatt) {
        Device disconnected = getTarget();
        return disconnected != null && gatt.getDevice().getAddress().equals(disconnected.address());
    }

    public boolean connect(Device device, PeripheralCallback protocol) {
        LOG.debug("Connection request received {}", device.address());
        this.protocol = protocol;
        // A rejected device leaves the state and handles untouched, although the protocol field
        // has already been replaced.
        if (protocol.shouldAcceptDevice(device)) {
            setState(SessionState.CONNECTING);
            BluetoothDevice remoteDevice = getRemoteDevice(this.context, device.address());
            // Each attempt gets a fresh dispatcher, and the attempt is counted before connectGatt
            // so that retryConnect sees the updated count.
            callback = createTransport();
            connectAttempts--;
            this.gatt = this.connectGatt(remoteDevice, this.callback);
            this.target = device;
            if (priorityTiming == ConnectionConfig.ConnectMode.BEFORE_CONNECTED) {
                requestConnectionPriority(this.gatt, config.getConnectionPriority());
            }
            return true;
        }
        LOG.warn("Connection request rejected");
        return false;
    }

    public boolean isOpen() {
        // Open means the current state is not final; several event handlers ignore events once it
        // is.
        return !state.isFinal();
    }

    /**
     * When this callback is called, transport either has more data to write or to read.
     */
    public void onWriteComplete(BluetoothGatt gatt) {
        continueProtocol(gatt);

    }

    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        // Events are dropped for handles whose device is not the target, and for sessions already
        // in a final state.
        if (!isActiveGatt(gatt)) {
            LOG.warn("GATT connection changed state for BluetoothGatt other than the active one. Ignoring");
            return;
        }
        if (!isOpen()) {
            LOG.warn("GATT connection changed state, but no connection is present. Ignoring.");
            return;
        }
        LOG.debug("Change from state {} to {}", state.toString(), GattErrors.connectionStateToString(newState));
        // Only a successful connect proceeds; a disconnect is retried while the current state
        // allows reconnecting, and otherwise it ends the session. A connected event with a failure
        // status falls through to the warning.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnected(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect()) {
            retryConnect(status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            handleDisconnect(status);
        } else {
            LOG.warn("Unknown GATT connection state: " + newState);
        }
    }

    public void setState(SessionState state) {
        // Every transition, including transient ones such as TRANSMIT and RECEIVE, is reported
        // synchronously to the session listener.
        this.state = state;
        stateListener.onStateChanged(state);
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (!isOpen()) {
            LOG.warn("Services discovered after connection was closed. Ignoring.");
            return;
        }

        LOG.debug("onServicesDiscovered()", GattErrors.gattStatusToMessage(status));
        protocol.getReadValue();
        BluetoothGattService mlService = null;
        // Walks the configured pairs in the map's iteration order and keeps the first service the
        // peripheral offers; its key becomes serviceIndex for later UUID lookups.
        for (Map.Entry<Integer, UuidPair> uuidPairEntry : serviceUuids.entrySet()) {
            mlService = gatt.getService(uuidPairEntry.getValue().getServiceUuid());
            if (mlService != null) {
                serviceIndex =  uuidPairEntry.getKey();
                break;
            }
        }

        // None of the configured services is present; the exception leaves the state unchanged.
        if (mlService == null) {
            LOG.error("onServicesDiscovered was called with services being null. Nothing we can do here so fail fast.");
            throw new FragmentException("Discover services failed. Fail fast");
        }
        setState(SessionState.DISCOVERED);
        // when this returns true, subscription happens later from onMtuChanged
        if (!supportsService(gatt)) {
            subscribeNotifications(gatt);
        }
    }

    public Device getTarget() {
        return target;
    }

    public abstract boolean supportsService(BluetoothGatt gatt);

    public GattCallback createTransport() {
        // Binds the dispatcher to this connection's executor and to this object as listener;
        // connect calls this for every attempt, so each handle gets its own callback.
        return new GattEventDispatcher(executor, this);
    }

    public boolean close() {
        if (gatt == null) {
            LOG.warn("Wanting to close but there is no BluetoothGatt");
            return false;
        }
        // The result stays false if a runtime exception escapes the priority request or
        // gatt.close.
        boolean result = false;
        try {
            LOG.debug("Restoring default connection priority to reduce energy use");
            requestConnectionPriority(this.gatt, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            LOG.debug("Closing gatt");
            gatt.close();
            result = true;
        } catch (RuntimeException ignored) {

        } finally {
            // Cleanup in finally runs even when closing fails: the protocol is notified, the
            // attempt count is refilled and the state ends at CLOSED.
            gatt = null;
            callback = null;
            target = null;
            protocol.onDisconnected();
            protocol = null;
            connectAttempts = MAX_CONNECT_ATTEMPTS;
            setState(SessionState.CLOSED);
        }
        return result;
    }

    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        // GattTask reaches this method when a task throws FragmentException; failures on handles
        // other than the current one are ignored.
        if (gatt != this.gatt) {
            LOG.warn("Handle failure for BluetoothGatt other than the active one. Ignoring. ");
            return;
        }
        // The target and the state are captured first because disconnect moves the state to
        // DISCONNECTING, and the listener must see the state in which the failure happened.
        Device disconnected = this.target;
        SessionState failedState = this.state;
        disconnect();
        stateListener.onConnectionFailed(disconnected, failedState);
    }

    public void onNotification(BluetoothGatt gatt, byte[] fragment) {
        if (isActiveGatt(gatt)) {
            LOG.debug("Characteristic notify, value: {}", HexUtils.toHex(fragment));
            // The received bytes go to the protocol first, so continueProtocol decides from the
            // updated protocol whether to write a reply or keep waiting.
            protocol.onDataWritten(fragment);
            continueProtocol(gatt);
        } else {
            LOG.warn("Unexpected characteristic changed , value: " + HexUtils.toHex(fragment) + ", ignoring!");
        }
    }

    /**
     * After this call, the transport can expect onConnectionStateChange to be issued.
     */
    public void disconnect() {
        if (gatt==null){
         LOG.warn("Wanting to disconnect but there is no BluetoothGatt");
        }
        else {
            try {
                // brief pause before disconnecting
                Thread.sleep(100);
                LOG.debug("Disconnecting gatt");
                // An interrupt during the sleep skips both the state change and the disconnect,
                // and runtime exceptions are swallowed, so the caller gets no signal either way.
                setState(SessionState.DISCONNECTING);
                gatt.disconnect();
            } catch (RuntimeException | InterruptedException ignored) {

            }

        }
    }

    public Context getContext() {
       return  context;
    }

    public abstract void setMtu(int mtu);

    public abstract void requestConnectionPriority(BluetoothGatt gatt, int connectionPriority);

    public abstract BluetoothGatt connectGatt(BluetoothDevice device, GattCallback callback);

    public PeripheralCallback getTransferProtocol() {
        return protocol;
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Stores whatever MTU is reported, then performs the subscription that
        // onServicesDiscovered deferred because supportsService returned true.
        this.setMtu(mtu);
        setState(SessionState.MTU_UPDATED);
        subscribeNotifications(gatt);
    }
}
