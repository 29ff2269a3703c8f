package app.lorvotor;

public interface DeviceScanListener {

    void onDeviceFound();

    void onScanFinished();
}
