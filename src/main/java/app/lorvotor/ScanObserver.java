package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface ScanObserver {
    void onScanResult(Device event);

    void onScanFailed(Device event);

    void onScanTimeout(Device event);
}
