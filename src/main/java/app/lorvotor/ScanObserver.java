package app.lorvotor;

public interface ScanObserver {
    void onScanResult(ScanEvent event);

    void onScanFailed(ScanEvent event);

    void onScanTimeout(ScanEvent event);
}
