package com.assaabloy.mobilekeys.api.internal.statistics;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;

import java.util.Map;

/**
 * What the statistics server knows of a device model: the openings verified on it, by the names
 * of the opening types and "NFC", and the RSSI sensitivity that suits it.
 */
public class ThunderhoofStatistics {
    private static final String NFC = "NFC";

    private final Map<String, Boolean> verified;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, Boolean> verified, String rssiCompensation) {
        this.verified = verified;
        this.rssiCompensation = rssiCompensation;
    }

    /** Reads {@code {"verified": {"PROXIMITY": true, "NFC": true}, "rssiCompensation": "NORMAL"}}. */
    public static ThunderhoofStatistics fromJson(String json) {
        return new Gson().fromJson(json, ThunderhoofStatistics.class);
    }

    public boolean supportsNfc() {
        return Boolean.TRUE.equals(verified.get(NFC));
    }

    public RssiSensitivity rssiCompensation() {
        return RssiSensitivity.valueOf(rssiCompensation);
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        return Boolean.TRUE.equals(verified.get(openingType.name()));
    }
}
