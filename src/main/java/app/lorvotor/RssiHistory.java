/*
 * Tracks one reader's smoothed RSSI and the timestamps of its most recent scans.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

public final class RssiHistory {

    private static final int UNKNOWN_RSSI = -127;
    public static final int MAX_HISTORY_SIZE = 50;
    private static final long FILTER_TIME_CONSTANT_MS = 2000;
    private final SmoothingFilter rssiFilter = new ResettingSmoothingFilter(0.6, FILTER_TIME_CONSTANT_MS);
    private final Queue<Long> rssiHistory = new ArrayDeque<>(MAX_HISTORY_SIZE);
    private long lastScan = UNKNOWN_RSSI;
    private long lastScanTimeStamp;
    private int filteredRssi = UNKNOWN_RSSI;

    public long getLastScanTimeStamp() {
        return lastScanTimeStamp;
    }

    /**
     * Returns the live queue, which later updates change; ReaderSnapshot copies it.
     */
    public Collection<Long> getRssiHistory() {
        return rssiHistory;
    }

    public void update(int rssi, long scanTime, long timestamp, RssiSensitivity rssiSensitivity) {
        this.lastScan = scanTime;
        this.lastScanTimeStamp = timestamp;
        // The sensitivity value is added after smoothing, so the stored RSSI is the filter output
        // shifted by the configured sensitivity.
        this.filteredRssi = (int) rssiFilter.filter(rssi) + rssiSensitivity.value();

        // The queue holds scan timestamps, not RSSI values; the 51st add removes the oldest entry,
        // so at most 50 are kept.
        rssiHistory.add(timestamp);
        if (rssiHistory.size() > MAX_HISTORY_SIZE) {
            rssiHistory.remove();
        }
    }

    public long getLastScan() {
        return lastScan;
    }

    public int getFilteredRssi() {
        return filteredRssi;
    }
}
