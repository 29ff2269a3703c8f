package app.lorvotor;

/**
 * Supplies the analytics listener that is used for scanning.
 */
public interface ScannerProvider {
    AnalyticsListener getScanner();
}
