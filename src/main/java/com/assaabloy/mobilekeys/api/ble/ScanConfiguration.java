package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.SparseArray;

import app.lorvotor.ConnectionConfig;
import app.lorvotor.ScanConfig;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the library scans for readers and connects to them: the readers' services by lock service
 * code, the scan's mode and timings, and the connection's parameters.
 */
public class ScanConfiguration implements ScanConfig {
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final RssiSensitivity rssiSensitivity;
    private final ScanMode scanMode;
    private final long scanTimeout;
    private final long scanCleanupInterval;
    private final ConnectionConfig readerConnectionParams;
    private final OpeningTriggerMediator rootOpeningTrigger = new OpeningTriggerMediator();

    private ScanConfiguration(Builder builder) {
        this.lockServiceCodeUuids = Collections.unmodifiableMap(new LinkedHashMap<>(builder.lockServiceCodeUuids));
        this.rssiSensitivity = builder.rssiSensitivity;
        this.scanMode = builder.scanMode;
        this.scanTimeout = builder.scanTimeout;
        this.scanCleanupInterval = builder.scanCleanupInterval;
        this.readerConnectionParams = builder.readerConnectionParams;
    }

    /** Registers the scanner through which the root trigger lists and opens readers. */
    public void setScanner(BleScanner scanner) {
        rootOpeningTrigger.create(scanner);
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ConnectionConfig getReaderConnectionParams() {
        return readerConnectionParams;
    }

    /** No vendor data beyond what the readers advertise. */
    @Override
    public SparseArray<byte[]> defaultAdvertisementVendorData() {
        return new SparseArray<>();
    }

    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    @Override
    public RssiSensitivity rssiSensitivity() {
        return rssiSensitivity;
    }

    @Override
    public long scanCleanupInterval() {
        return scanCleanupInterval;
    }

    /** Null: the scanner builds its filters itself. */
    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    /** Null: the scanner builds its settings from the scan mode. */
    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    @Override
    public long scanTimeout() {
        return scanTimeout;
    }

    public static class Builder {
        private final Map<Integer, UuidPair> lockServiceCodeUuids = new LinkedHashMap<>();
        private RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;
        private ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;
        private long scanTimeout = 10000;
        private long scanCleanupInterval = 1000;
        private ConnectionConfig readerConnectionParams = new ConnectionParameters();

        public Builder addLockServiceCode(int code, UuidPair uuids) {
            lockServiceCodeUuids.put(code, uuids);
            return this;
        }

        public Builder setRssiSensitivity(RssiSensitivity rssiSensitivity) {
            this.rssiSensitivity = rssiSensitivity;
            return this;
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }

    /** The connection's parameters: the platform's defaults and timeouts of a few seconds. */
    public static class ConnectionParameters implements ConnectionConfig {
        @Override
        public int getConnectionPriority() {
            return UNSET;
        }

        @Override
        public boolean autoConnect() {
            return false;
        }

        @Override
        public boolean shouldNegotiateMtu() {
            return false;
        }

        @Override
        public byte[] getEotPayload() {
            return new byte[0];
        }

        @Override
        public int getApduFragmentTimeout() {
            return 2000;
        }

        @Override
        public int getApduTimeout() {
            return 5000;
        }

        @Override
        public int transportFlags() {
            return 2;
        }

        @Override
        public int physicalFlags() {
            return 1;
        }

        @Override
        public int getConnectionTimeout() {
            return 10000;
        }

        @Override
        public int getDisconnectionTimeout() {
            return 2000;
        }
    }
}
