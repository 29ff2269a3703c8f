/*
 * Callback contract that receives the BluetoothGatt handle once a GATT connection is established.
 */
package app.lorvotor;

import android.bluetooth.BluetoothGatt;

public interface GattConnectionListener {

    void onGattConnected(BluetoothGatt gatt);

}
