/*
 * Each Android GATT callback is wrapped in a small GattTask subclass and submitted to a
 * TaskExecutor, so the matching GattConnection handler runs on the executor's thread rather than
 * the thread that delivered the callback. The local classes capture the callback's final
 * parameters and run later with those values. The connection is given to each task as its listener
 * and is also the target of the forwarded call.
 */
package app.lorvotor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.lang.ref.WeakReference;

/**
 * Relays GATT callback events as tasks to a task executor.
 */
public class GattEventDispatcher extends GattCallback {

    /**
     * Held weakly, so the dispatcher does not keep the executor alive, and the executor must stay
     * reachable elsewhere for as long as callbacks arrive, since get() returns null once it is
     * collected.
     */
    private final WeakReference<TaskExecutor> executorRef;
    private final GattConnection connection;

    public GattEventDispatcher(final TaskExecutor executor, final GattConnection connection) {
        this.executorRef = new WeakReference<>(executor);
        this.connection = connection;
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Get "volatile" values (arrays) outside of any asynchronous code sections
        final byte[] value = characteristic.getValue();

        class GattReadCallback extends GattTask {

            public GattReadCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                // Uses the byte array taken when the callback fired, not a fresh read of the
                // characteristic at execution time.
                connection.onNotification(gatt, value);
            }
        }

        executorRef.get().submitNow(new GattReadCallback(gatt, connection));
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                      final int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        class GattWriteCallback extends GattTask {

            public GattWriteCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                // The write status is not passed on, and the handler only learns that a write
                // finished.
                connection.onWriteComplete(gatt);
            }
        }

        executorRef.get().submitNow(new GattWriteCallback(gatt, connection));
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        class ConnectionStateCallback extends GattTask {

            public ConnectionStateCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                // status and newState are captured from the enclosing callback, so the handler
                // sees the values of this event even if later events follow.
                connection.onConnectionStateChanged(gatt, status, newState);
            }
        }

        executorRef.get().submitNow(new ConnectionStateCallback(gatt, connection));
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                  final int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        class DescriptorWriteCallback extends GattTask {

            public DescriptorWriteCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                // A descriptor write reports through the same onWriteComplete as a characteristic
                // write, so the handler cannot tell the two apart.
                connection.onWriteComplete(gatt);
            }
        }

        executorRef.get().submitNow(new DescriptorWriteCallback(gatt, connection));
    }

    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        super.onMtuChanged(gatt, mtu, status);

        class MtuChangedCallback extends GattTask {

            public MtuChangedCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                // The negotiated mtu and its status are forwarded unchanged.
                connection.onMtuChanged(gatt, mtu, status);
            }
        }

        executorRef.get().submitNow(new MtuChangedCallback(gatt, connection));
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        super.onServicesDiscovered(gatt, status);

        class ServicesDiscoveredCallback extends GattTask {

            public ServicesDiscoveredCallback(BluetoothGatt gatt, GattConnectionListener listener) {
                super(gatt, listener);
            }

            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onServicesDiscovered(gatt, status);
            }
        }

        executorRef.get().submitNow(new ServicesDiscoveredCallback(gatt, connection));
    }
}
