/*
 * Immutable holder for one parsed advertisement: its service UUID, the decoded advertisement data
 * and the device name.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;

import java.util.UUID;

public class ParsedAdvertisement {
    private final UUID uuid;
    private final AdvertisementData record;
    private final String name;

    public ParsedAdvertisement(UUID uuid, AdvertisementData record, String name) {
        this.uuid = uuid;
        this.record = record;
        this.name = name;
    }

    /**
     * Despite its name, this returns the protocol version taken from the advertisement data;
     * getRssiConfiguration likewise reads from that data.
     */
    public ProtocolVersion getSettings() {
        return record.getProtocolVersion();
    }

    public UUID getUuid() {
        return uuid;
    }

    public AdvertisementData getRecord() {
        return record;
    }

    public String getName() {
        return name;
    }

    public RssiConfiguration getRssiConfiguration() {
        return record.getRssiConfiguration();
    }
}
