/*
 * GATT server callback that records each server event at trace level and does nothing else. No
 * request is answered, so any response a remote device needs must be sent elsewhere, and no state
 * is kept between calls.
 */
package app.lorvotor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattServerCallback extends BluetoothGattServerCallback {

	private static final Logger log = LoggerFactory.getLogger(GattServerCallback.class);

	public void onConnectionUpdated2(BluetoothDevice device, int interval, int latency, int timeout, int status) {
		log.trace("onConnectionUpdated() called with: gatt = {}, interval = {}, latency = {}, timeout = {}, status = {}", device, interval, latency, timeout, GattErrors.gattStatusToMessage(status));
	}

	@Override
	public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
		log.trace("onCharacteristicReadRequest() called with: device = {}, requestId = {}, offset = {}, characteristic = {}", device, requestId, offset, characteristic);
	}

	@Override
	public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		log.trace("onCharacteristicWriteRequest() called with: device = {}, requestId = {}, characteristic = {}, preparedWrite = {}, responseNeeded = {}, offset = {}, value = {}", device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
	}

	@Override
	public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
		// Logs only the device address, with the new state and status decoded to text through
		// GattErrors.
		log.trace("onConnectionStateChange {} state: {} status: {}", device.getAddress(), GattErrors.connectionStateToString(newState), GattErrors.gattConnectionStatusToMessage(status));
	}

	@Override
	public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
		// Only logs the descriptor read request; the offset and requestId are not used.
		log.trace("onDescriptorReadRequest() called with: device = {}, requestId = {}, offset = {}, descriptor = {}", device, requestId, offset, descriptor);
	}

	@Override
	public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		// Only logs the descriptor write request, for example a remote device changing a client
		// configuration descriptor.
		log.trace("onDescriptorWriteRequest() called with: device = {}, requestId = {}, descriptor = {}, preparedWrite = {}, responseNeeded = {}, offset = {}, value = {}", device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
	}

	@Override
	public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
		// Only logs whether a queued prepared write is executed or cancelled.
		log.trace("onExecuteWrite() called with: device = {}, requestId = {}, execute = {}", device, requestId, execute);
	}

	@Override
	public void onNotificationSent(BluetoothDevice device, int status) {
		// Logs the decoded status of a sent notification.
		log.trace("onNotificationSent() called with: device = {}, status = {}", device, GattErrors.gattStatusToMessage(status));
	}

	@Override
	public void onServiceAdded(int status, BluetoothGattService service) {
		// Logs the service registration result and the service.
		log.trace("onServiceAdded {}, status {}", GattErrors.gattStatusToMessage(status), service);
	}
}
