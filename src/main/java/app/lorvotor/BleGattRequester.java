/*
 * Adapts the Android GATT client for API 21 and up by supplying the steps that need those APIs:
 * MTU negotiation, connection priority requests and opening the GATT connection with the
 * configured auto-connect flag. Each request records a SessionState on the base client before it
 * calls the platform, and a negotiated MTU is handed on to the transfer protocol.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class BleGattRequester extends AndroidGattClient {
    private static final Logger LOG = LoggerFactory.getLogger(BleGattRequester.class);

    public BleGattRequester(Context context, TaskExecutor executor, Map<Integer, UuidPair> profileMapping, SessionCallbacks sessionCallbacks, ConnectionConfig config, ConnectionConfig.ConnectMode mode) {
        super(context, executor, profileMapping, sessionCallbacks, config, mode);
    }

    @Override
    public boolean supportsService(BluetoothGatt bluetoothGatt) {
        // Returns the result of requestMtu, so true only means the request was accepted for
        // sending. With negotiation turned off it returns false and leaves the session state
        // unchanged.
        if (getConfig().shouldNegotiateMtu()) {
            // DESIRED_MTU, 517, is the largest ATT MTU Android will request; the peer may answer with a smaller
            // value.
            int mtuSize = DESIRED_MTU;
            LOG.debug("Request to update MTU: {}", mtuSize);
            setState(SessionState.REQUESTING_MTU_UPDATE);
            return bluetoothGatt.requestMtu(mtuSize);
        }
        return false;
    }

    @Override
    public void setMtu(int mtu) {
        getTransferProtocol().onMtuChanged(mtu);
    }

    @Override
    public void requestConnectionPriority(BluetoothGatt bluetoothGatt, int priority) {
        // A priority of -1 means no request, so neither the session state nor the connection
        // changes.
        if (priority != -1) {
            LOG.debug("Requesting connection priority: {}", GattErrors.connectionPriorityToString(priority));
            setState(SessionState.REQUEST_CONNECTION_PRIORITY);
            bluetoothGatt.requestConnectionPriority(priority);
        }
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice device, GattCallback callback) {
        return device.connectGatt(this.getContext(), this.getConfig().autoConnect(), callback);
    }
}
