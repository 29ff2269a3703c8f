/*
 * Opens GATT connections for platforms at API level 19 and below. It connects through the device's
 * own connectGatt, using the configured autoConnect flag, then clears the device's cached
 * attribute table by calling the hidden refresh method through reflection. Service support is
 * reported as false, and connection priority requests only produce a warning.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(19)
public class AndroidGattClient extends GattConnection {

	private static final Logger log = LoggerFactory.getLogger(AndroidGattClient.class);

	public AndroidGattClient(Context context, TaskExecutor taskExecutor, Map<Integer, UuidPair> defaultState,
							   SessionCallbacks callbacks, ConnectionConfig config, ConnectionConfig.ConnectMode mode) {
		super(context, taskExecutor, defaultState, callbacks, config, mode);
	}

	// Calls the hidden BluetoothGatt.refresh() through reflection
	private void refreshDeviceCache(BluetoothGatt gatt) {
		// Any failure, whether the method is missing, not accessible or throws when invoked, is
		// only logged, so connectGatt still returns the connection.
		try {
			final Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				refresh.invoke(gatt);
			}
		} catch (Exception e) {
			log.warn("An exception occured while refreshing device");
		}
	}

	@Override
	public boolean supportsService(BluetoothGatt gatt) {
		return false;
	}

	@Override
	public void setMtu(int mtu) {

	}

	@Override
	public void requestConnectionPriority(BluetoothGatt gatt, int newPriority) {
		// The value -1 counts as no request and stays silent; any other value only logs a warning,
		// because this platform level has no priority update.
		if (newPriority != -1) {
			log.warn("Requesting connection priority update is not available on KitKat and below");
		}
	}

	@Override
	public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, GattCallback gattCallback) {
		final BluetoothGatt gatt = bluetoothDevice.connectGatt(getContext(), getConfig().autoConnect(), gattCallback);
		// The refresh runs on the new BluetoothGatt before it is handed to the caller.
		refreshDeviceCache(gatt);
		return gatt;
	}
}
