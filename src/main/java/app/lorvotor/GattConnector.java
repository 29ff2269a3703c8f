/*
 * Opens a GATT connection to a device using the autoConnect flag and transport flags from the
 * configuration. It uses the four-argument connectGatt that takes a transport, which needs API
 * level 23; everything else comes from BleGattRequester.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

@TargetApi(23)
public class GattConnector extends BleGattRequester {
    public GattConnector(Context context, TaskExecutor handler, Map<Integer, UuidPair> profile, SessionCallbacks callbacks, ConnectionConfig config, ConnectionConfig.ConnectMode unwatchedPriority) {
        super(context, handler, profile, callbacks, config, unwatchedPriority);
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice device, GattCallback callback) {
        return device.connectGatt(this.getContext(), this.getConfig().autoConnect(), callback, this.getConfig().transportFlags());
    }
}
