package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Set;

/**
 * What the phone advertises in the peripheral role.
 */
public interface AdvertisingSettings {
    /** How long to wait before advertising is tried again. */
    long getCacheTimeMs();

    String getDeviceName();

    /** The base of the advertised service UUID. */
    String getKeyAlias();

    /** The short code that completes the advertised service UUID. */
    int getMaxAttempts();

    Set<OpeningType> getOpeningTypes();

    /** The four RSSI thresholds of the manufacturer data: near, medium, far, none. */
    int getMatchMode();

    int getRssiThreshold();

    int getBatchSize();

    int getScanTimeout();

    /** Whether the manufacturer data has the new format. */
    boolean isReportDuplicates();

    boolean isAutoRestart();

    boolean isFilterEnabled();

    /** The manufacturer id of the manufacturer data. */
    int getPowerLevel();

    /** The advertise mode. */
    int getScanMode();

    /** The TX power level. */
    int getRetryDelay();

    /** The app id of the beacon, in hex, at least four bytes. */
    String getAppId();

    /** The base of the beacon's UUID. */
    String getServiceUuid();

    /** Whether the beacon is advertised too. */
    boolean isBackgroundScan();
}
