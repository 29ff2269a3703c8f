package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Data contained in advertisement data from door accessory.
 */
public class AdvertisementData {

    /**
     * Magic number for new advertisement data format (302). Always transmitted in little endian
     * byte order.
     */
    public static final short MAGIC = 302;

    /**
     * Version value of legacy advertisement data format - V0
     */
    public static final byte VERSION_LEGACY = (byte) 0x0;

    /**
     * Bitmask used to retrieve version of payload packed in
     * the byte following the magic number.
     */
    private static final byte VERSION_MASK = (byte) 0xF0;

    /**
     * Flag Bit to note new payload
     */
    private static final byte INITIAL_FLAG = (byte) 0x80;

    /**
     * Flag-indicator Bit to note final payload
     */
    private static final byte FINAL_FLAG = (byte) 0x40;

    /**
     * Four bytes. The padding below is one byte shorter, at three bytes.
     */
    private static final int SALT_LENGTH = 32 / 8;

    /**
     * Padding for UUIDs' tails
     */
    private static final byte[] PADDING = new byte[SALT_LENGTH - 1];

    private byte version = VERSION_LEGACY;
    private boolean newFormat = false;
    private Set<OpeningType> openingTypes;
    private RssiConfiguration rssiConfiguration;

    public AdvertisementData(
            byte version,
            int rssiNear,
            int rssiMedium,
            int rssiFar,
            int rssiNone,
            boolean newFormat,
            Set<OpeningType> supportedOpenings) {
        this.version = version;
        this.newFormat = newFormat;
        this.openingTypes = supportedOpenings;
        this.rssiConfiguration = new RssiConfiguration(rssiNear, rssiMedium, rssiFar, rssiNone);
    }

    /**
     * Appends the hex padding to baseUuid before parsing, so baseUuid must be a UUID string
     * missing its last six hex digits.
     */
    private static UUID deriveUuid(String baseUuid, Integer shortUuid) {
        String baseSuffix = HexUtils.toHex(PADDING);
        UUID base = UUID.fromString(baseUuid + baseSuffix);

        // OR the short code into the least significant bits
        long maskLsb = (long) shortUuid;
        // OR, not replace: bits already set in the base tail stay set. For example, a tail ending
        // ...000000 with short code 0x0102 ends in ...000102.
        long leastSigBits = base.getLeastSignificantBits();
        leastSigBits |= maskLsb;

        return new UUID(base.getMostSignificantBits(), leastSigBits);
    }

    /**
     * @param baseUuid    base UUID
     * @param shortHex    short code of service type
     * @return UUID for given service type
     */
    public static UUID deriveServiceUuid(String baseUuid, int shortHex) {
        return deriveUuid(baseUuid, shortHex);
    }

    /**
     * Builds the manufacturer data: service byte, flags and RSSI values.
     *
     * @param openingTypes   supported opening types
     * @param rssiNear       first RSSI value
     * @param rssiMedium     second RSSI value
     * @param rssiFar        third RSSI value
     * @param rssiNone       fourth RSSI value, written only in new format
     * @param newFormat      whether the new format is used
     * @param initialPayload whether the initial flag is set
     * @param finalPayload   whether the final flag is set
     * @return manufacturer data for given parameters
     */
    public static byte[] toBytes(
            Set<OpeningType> openingTypes,
            int rssiNear,
            int rssiMedium,
            int rssiFar,
            int rssiNone,
            boolean newFormat,
            boolean initialPayload,
            boolean finalPayload
    ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte flags = (byte) 0x0;

        if (initialPayload) {
            flags |= INITIAL_FLAG;
        }

        if (finalPayload) {
            flags |= FINAL_FLAG;
        }

        for (OpeningType type : openingTypes) {
            flags |= type.supportedBitMask();
        }

        // The two service bytes differ only in the lowest bit, which marks the new format.
        int serviceBitmask = newFormat ? 0b00010101 : 0b00010100;

        out.write(serviceBitmask);
        out.write(flags);
        // ByteArrayOutputStream.write keeps only the low 8 bits of each int, so -60 is written as
        // 0xC4.
        out.write(rssiNear);
        out.write(rssiMedium);
        out.write(rssiFar);

        if (newFormat) {
            out.write(rssiNone);
        }

        return out.toByteArray();
    }

    private static AdvertisementData parse(ByteBuffer buffer, byte version) {

        Set<OpeningType> types = new HashSet<>();

        byte flags = buffer.get();

        // A clear top flag bit means new format.
        boolean newFormat = (flags & 0x80) == 0x0;

        for (OpeningType t : OpeningType.values()) {
            int bitmask = t.supportedBitMask();
            int typeMask = flags & bitmask;
            if (typeMask > 0x0) {
                types.add(t);
            }
        }

        // Two RSSI bytes are required; a short buffer throws here, and tryParse turns that into
        // the default.
        byte rssiA = buffer.get();
        byte rssiB = buffer.get();

        // Missing trailing values default to 0 and -75.
        byte rssiC = 0;
        byte rssiD = -75;

        if (buffer.hasRemaining()) {
            rssiC = buffer.get();
            if (buffer.hasRemaining()) {
                rssiD = buffer.get();
            }
        }

        return new AdvertisementData(version,
                rssiA,
                rssiB,
                rssiC,
                rssiD,
                newFormat,
                types.isEmpty() ? EnumSet.noneOf(OpeningType.class) : EnumSet.copyOf(types)
        );
    }

    /**
     * @param baseUuid base UUID
     * @param suffix   short code of characteristic type
     * @return UUID for given characteristic type
     */
    public static UUID deriveCharacteristicUuid(String baseUuid, int suffix) {
        return deriveUuid(baseUuid, suffix);
    }

    /**
     * @param baseUuid base UUID
     * @param suffix   short code of descriptor type
     * @return UUID for given descriptor type
     */
    public static UUID deriveDescriptorUuid(String baseUuid, int suffix) {
        return deriveUuid(baseUuid, suffix);
    }

    /**
     * Returns defaultData for a wrong magic, any version other than 1, or malformed input, and
     * never throws.
     */
    public static AdvertisementData tryParse(byte[] data, AdvertisementData defaultData) {
        try {
            ByteBuffer advData = ByteBuffer.wrap(data);

            short magic = advData.getShort();
            // The magic is sent little endian, while ByteBuffer reads big endian by default.
            magic = Short.reverseBytes(magic);

            byte version;

            if (magic == AdvertisementData.MAGIC) {
                byte versionAndFlags = advData.get();
                // The version sits in the high nibble, so 0x1X gives version 1.
                version = (byte) ((versionAndFlags & VERSION_MASK) >>> 4);
            } else {
                return defaultData;
            }

            if (version == 1) {
                return parse(advData, version);
            }
        } catch (Exception ex) {
            return defaultData;
        }
        return defaultData;
    }

    public byte getVersion() {
        return version;
    }

    public boolean isNewFormat() {
        return newFormat;
    }

    public boolean supports(OpeningType type) {
        return openingTypes.contains(type);
    }

    public RssiConfiguration getRssiConfiguration() {
        return rssiConfiguration;
    }

    public ProtocolVersion getProtocolVersion() {
        if (this.version == 1) {
            return ProtocolVersion.V1;
        }

        if (this.version == 0) {
            return ProtocolVersion.V0;
        }

        // Any version other than 0 or 1 maps to V1NA.
        return ProtocolVersion.V1NA;

    }
}
