/*
 * Fixed copy of a reader's RSSI and scan state at one moment, so listeners can hold it while the
 * live reader keeps changing.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ReaderSnapshot extends Reader {
    private final int filteredRssi;
    private final long lastScan;
    private final long lastScanTimeStamp;
    private final Movement movement;
    private final Collection<Long> rssiHistory;

    public ReaderSnapshot(
            int filteredRssi,
            long lastScan,
            long lastScanTimeStamp,
            String address,
            String name,
            AdvertisementData advertisementData,
            Movement movement,
            Collection<Long> rssiHistory) {
        super(address, name, advertisementData);
        this.filteredRssi = filteredRssi;
        this.lastScan = lastScan;
        this.lastScanTimeStamp = lastScanTimeStamp;
        this.movement = movement;
        // The history is copied into a new list and wrapped as read-only, so timestamps added to
        // the live history later don't appear here and callers can't modify it.
        this.rssiHistory = Collections.unmodifiableCollection(new ArrayList<>(rssiHistory));
    }

    @Override
    public Movement getMovement() {
        return movement;
    }

    @Override
    public long lastScan() {
        return lastScan;
    }

    @Override
    public int normalizedFilteredRssi() {
        return filteredRssi;
    }

    /**
     * No raw RSSI is kept, so rssi() returns the same filtered value as normalizedFilteredRssi().
     */
    @Override
    public int rssi() {
        return filteredRssi;
    }

    @Override
    public long lastScanTimeStamp() {
        return lastScanTimeStamp;
    }

    @Override
    public Collection<Long> scanHistory() {
        return rssiHistory;
    }
}
