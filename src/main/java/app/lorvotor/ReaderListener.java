/*
 * Receives scanned reader results and notices that a reader was added or removed.
 */
package app.lorvotor;

public interface ReaderListener
{
    void onReaderScanned(PooledScanResult result);

    void onReaderAdded();

    void onReaderRemoved();
}
