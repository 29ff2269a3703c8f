/*
 * A GattConnector for API level 26 and above that opens the link with the five-argument
 * BluetoothDevice.connectGatt, so the configured transport and PHY flags reach the platform. Its
 * constructor only forwards every argument to GattConnector, and the rest of the connection
 * behaviour is inherited.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

@TargetApi(26)
public class GattConnectionApi26 extends GattConnector {

    public GattConnectionApi26(
            Context context,
            TaskExecutor executor,
            Map<Integer, UuidPair> uuidMap,
            SessionCallbacks callbacks,
            ConnectionConfig connectionConfig,
            ConnectionConfig.ConnectMode connectMode
    ) {
        super(context,
                executor,
                uuidMap,
                callbacks,
                connectionConfig,
                connectMode
        );
    }

    /**
     * The platform delivers every connection and GATT event for the returned BluetoothGatt to
     * callback; autoConnect, transport and PHY all come from the shared ConnectionConfig.
     */
    @Override
    public BluetoothGatt connectGatt(
            BluetoothDevice device,
            GattCallback callback
    ) {
        return device.connectGatt(getContext(),
                getConfig().autoConnect(),
                callback,
                getConfig().transportFlags(),
                getConfig().physicalFlags()
        );
    }
}
