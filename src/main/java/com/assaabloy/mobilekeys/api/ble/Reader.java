package com.assaabloy.mobilekeys.api.ble;

import app.lorvotor.AdvertisementData;
import app.lorvotor.PeripheralDevice;
import app.lorvotor.ProtocolVersion;

import java.util.Collection;

/**
 * A reader that the phone can open, as its scans show it.
 */
public abstract class Reader extends PeripheralDevice {
    public Reader(String address, String name, AdvertisementData advertisementData) {
        super(address, name, advertisementData);
    }

    /** When the reader was last seen, on the elapsed-time clock. */
    public abstract long lastScan();

    /** When the reader was last seen, on the wall clock. */
    public abstract long lastScanTimeStamp();

    public abstract int normalizedFilteredRssi();

    public abstract int rssi();

    /** The times of the recent scans of the reader. */
    public abstract Collection<Long> scanHistory();

    public ProtocolVersion protocolVersion() {
        return getRecord().getProtocolVersion();
    }
}
