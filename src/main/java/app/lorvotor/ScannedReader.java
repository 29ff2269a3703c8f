/*
 * Live reader whose RSSI, scan times and history are read from getRssiFilter() on each call. It
 * can produce a ReaderSnapshot that fixes those values at one moment.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.Collection;

public class ScannedReader extends Reader {
    private static final int HISTORY_LIMIT = 5;
    private int filteredRssi = Integer.MIN_VALUE;

    public ScannedReader(String address, String name, AdvertisementData advertisementData) {
        super(address, name, advertisementData);
    }

    public ReaderSnapshot snapshot() {
        // The snapshot copies the scan history, so it keeps the values read by this call while the
        // live reader keeps changing.
        return new ReaderSnapshot(getRssiFilter().getFilteredRssi(), getRssiFilter().getLastScan(), getRssiFilter().getLastScanTimeStamp(), address(), getName(), record, super.getMovement(), getRssiFilter().getRssiHistory());
    }

    @Override
    public Movement getMovement() {
        return super.getMovement();
    }

    @Override
    public long lastScan() {
        return getRssiFilter().getLastScan();
    }

    @Override
    public long lastScanTimeStamp() {
        return getRssiFilter().getLastScanTimeStamp();
    }

    @Override
    public int normalizedFilteredRssi() {
        return getRssiFilter().getFilteredRssi();
    }

    @Override
    public ProtocolVersion protocolVersion() {
        return record.getProtocolVersion();
    }

    /**
     * Like normalizedFilteredRssi(), this returns the filtered value, not the raw scan RSSI.
     */
    @Override
    public int rssi() {
        return getRssiFilter().getFilteredRssi();
    }

    @Override
    public Collection<Long> scanHistory() {
        return getRssiFilter().getRssiHistory();
    }
}
