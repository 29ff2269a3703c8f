/*
 * Receives a Device each time a reader appears, updates or disappears.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface ScanObserver {
    void onReaderDisappeared(Device event);

    void onReaderUpdated(Device event);

    void onReaderAppeared(Device event);
}
