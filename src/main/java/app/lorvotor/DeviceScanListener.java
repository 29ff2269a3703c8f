/*
 * Gets told whether any reader is in range, through one of two callbacks.
 */
package app.lorvotor;

public interface DeviceScanListener {

    void onNoReadersInRange();

    void onReadersInRange();
}
