package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * The app's settings for the library: how it scans for Bluetooth readers. Without them, no reader
 * service is scanned for.
 */
public class ApiConfiguration {
    private final ScanConfiguration scanConfiguration;

    public ApiConfiguration() {
        this(new ScanConfiguration.Builder().build());
    }

    public ApiConfiguration(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }
}
