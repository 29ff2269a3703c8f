/*
 * Reusable holder for one scan result. Free objects sit on a static list linked through
 * nextPooled, capped at 20 entries and guarded by POOL_LOCK. obtain takes the list head or
 * allocates a new object, then fills in a copy of the payload; recycle clears the fields and
 * pushes the object back.
 */
package app.lorvotor;

import java.util.Arrays;

public class PooledScanResult {
    private static final int MAX_POOL_SIZE = 20;

    private static final Object POOL_LOCK = new Object();
    private static PooledScanResult poolHead;
    private static int poolSize;

    public static PooledScanResult obtain(String address, int rssi, byte[] bytes, long scanTime, long timestamp) {
        PooledScanResult scanResult;
        synchronized (POOL_LOCK) {
            if (poolHead != null) {
                scanResult = poolHead;
                poolHead = scanResult.nextPooled;
                scanResult.nextPooled = null;
                scanResult.pooled = false;
                poolSize--;
            } else {
                scanResult = new PooledScanResult();
            }
        }
        scanResult.address = address;
        scanResult.rssi = rssi;
        // Because the array is copied, later changes to the caller's array don't reach this
        // result; a null array throws NullPointerException.
        scanResult.payload = Arrays.copyOf(bytes, bytes.length);
        scanResult.scanTime = scanTime;
        scanResult.timestamp = timestamp;
        return scanResult;
    }

    public byte[] getBytes() {
        return Arrays.copyOf(payload, payload.length);
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isPooled() {
        return pooled;
    }

    public long getScanTime() {
        return scanTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private long timestamp;
    private String address;

    private PooledScanResult() {
    }

    private byte[] payload;
    private int rssi;
    private long scanTime;
    private boolean pooled;

    public PooledScanResult nextPooled;

    public void recycle() {
        synchronized (POOL_LOCK) {
            // The pooled flag makes a second recycle do nothing, so an object is never linked into
            // the list twice.
            if (!pooled) {
                payload = null;
                rssi = 0;
                scanTime = 0;
                address = null;
                pooled = true;
                // When the list already holds 20 entries, the object is marked pooled but not
                // linked, and is left for garbage collection.
                if (poolSize < MAX_POOL_SIZE) {
                    nextPooled = poolHead;
                    poolHead = this;
                    poolSize++;
                }
            }
        }
    }

    public String getAddress() {
        return address;
    }
}
