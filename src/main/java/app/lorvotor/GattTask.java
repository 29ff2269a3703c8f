/*
 * Runs one GATT step against a bound handle and reports a FragmentException from that step to the
 * listener.
 */
package app.lorvotor;

import android.bluetooth.BluetoothGatt;

public abstract class GattTask implements Runnable {

    private final GattConnectionListener callback;
    private final BluetoothGatt gatt;

    public GattTask(BluetoothGatt gatt, GattConnectionListener client) {
        this.callback = client;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        try {
            execute(gatt);
        } catch (FragmentException e) {
            // The failure goes to onGattConnected with the same handle, which GattConnection
            // treats as a failed session; other exceptions propagate.
            callback.onGattConnected(gatt);
        }
    }

    public abstract void execute(BluetoothGatt gatt);
}
