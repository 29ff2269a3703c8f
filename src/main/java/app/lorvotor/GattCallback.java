/*
 * Base GATT client callback that logs every event at trace level. Characteristic read and write,
 * descriptor read and write, MTU change and service discovery pass their status to checkStatus,
 * which turns any non-zero status into a FragmentException thrown from inside the callback.
 * Connection state changes, characteristic notifications, RSSI reads and reliable write completion
 * are only logged, so failures there raise nothing here.
 */
package app.lorvotor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattCallback extends BluetoothGattCallback {

	private static final Logger log = LoggerFactory.getLogger(GattCallback.class);

	/**
	 * Status 0 is the platform's GATT success value; any other value is logged with its decoded
	 * message and then thrown as a FragmentException whose message names the callback in
	 * identifier.
	 */
	private void checkStatus(final int status, String identifier) {
		if(status != 0) {

			log.error("BLE connection state changed to DISCONNECTED, status: {} {}", status, GattErrors.gattStatusToMessage(status));
			final String info = "Callback for " + identifier + " reported with gatt failure status: " + status + ", " + GattErrors.gattStatusToMessage(status) + ", closing session!";
			throw new FragmentException(info, false);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		log.trace("onCharacteristicChanged() called with: gatt = {}, characteristic = {}", gatt, characteristic.toString());
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		log.trace("onCharacteristicRead() called with: gatt = {}, characteristic = {}, status = {}", gatt, characteristic.toString(), GattErrors.gattStatusToMessage(status));
		checkStatus(status, "onCharacteristicRead");
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Logs the written value as hex instead of the characteristic's toString, so the trace
		// shows the bytes that were sent.
		log.trace("onCharacteristicWrite() called with: gatt = {}, characteristic = {}, status = {}", gatt, HexUtils.toHex(characteristic.getValue()), GattErrors.gattStatusToMessage(status));
		checkStatus(status, "onCharacteristicWrite");
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Neither status nor newState is checked here, so a disconnect or connection failure only
		// produces a trace line.
		log.trace("onConnectionStateChange {} state: {} status: {}", gatt, GattErrors.connectionStateToString(newState), GattErrors.gattConnectionStatusToMessage(status));
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		log.trace("onDescriptorRead() called with: gatt = {}, descriptor = {}, status = {}", gatt, descriptor.toString(), GattErrors.gattStatusToMessage(status));
		checkStatus(status, "onDescriptorRead");
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		log.trace("onDescriptorWrite() called with: gatt = {}, descriptor = {}, status = {}", gatt, descriptor.toString(), GattErrors.gattStatusToMessage(status));
		checkStatus(status, "onDescriptorWrite");
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		log.trace("onMtuChanged() called with: gatt = {}, mtu = {}, status = {}", gatt, mtu, GattErrors.gattStatusToMessage(status));
		// A failed MTU exchange throws, so a caller relying on this base class learns of the
		// failure only through the exception.
		checkStatus(status, "onMtuChanged");
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		log.trace("onReadRemoteRssi() called with: gatt = {}, rssi = {}, status = {}", gatt, rssi, GattErrors.gattStatusToMessage(status));
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		log.trace("onReliableWriteCompleted() called with: gatt = {}, status = {}", gatt, GattErrors.gattStatusToMessage(status));
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		log.trace("onServicesDiscovered() called with: gatt = {}, status = {}", gatt, GattErrors.gattStatusToMessage(status));
		checkStatus(status, "onServicesDiscovered");
	}

}
