/*
 * Parses raw BLE scan records into a service UUID, a local name and per-id settings. The record is
 * read as tagged fields through AdvertisementInputStream until readObject returns null. 128-bit
 * service UUID fields replace SERVICE_UUID, name fields set the alias, and DEFAULT_PREFIX fields
 * pick settings from settingsById, which the constructor fills from parsed byte arrays. An
 * exception stops the loop but keeps the values already taken, so a truncated record still yields
 * defaults or partial results.
 */
package app.lorvotor;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementParser {

    private static final Logger logger = LoggerFactory.getLogger(AdvertisementParser.class);
    private static final byte TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final byte TYPE_LOCAL_NAME_SHORT = 0x08;

    private static final byte RSSI_IMMEDIATE = -40;

    private static final byte RSSI_NEAR = -50;

    private static final byte RSSI_FAR = -65;

    public static final byte RSSI_LIMIT = -75;

    private static final byte DEFAULT_PREFIX = (byte) 0xFF;

    private static final byte TYPE_SERVICE_UUID_128 = 0x07;


    public static final AdvertisementData DEFAULT_SETTINGS = new AdvertisementData(
            DEFAULT_PREFIX,
            RSSI_IMMEDIATE,
            RSSI_FAR,
            RSSI_NEAR,
            RSSI_LIMIT,
            false,
            Collections.emptySet());

    public static final UUID SERVICE_UUID = UUID.fromString("ff29052e-75b8-40cb-b41c-2404a5a31a53");


    /**
     * Settings keyed by the little-endian 16-bit id that findSettings reads; this always holds an
     * entry for 302.
     */
    public final SparseArray<AdvertisementData> settingsById = new SparseArray<>();

    public AdvertisementParser(SparseArray<byte[]> settings){

        // Id 302 maps to the defaults. Entries from settings are appended after it, and
        // SparseArray keeps one value per key.
        settingsById.append(302, DEFAULT_SETTINGS);

        for (int i = 0; i < settings.size(); i++) {
            settingsById.append(settings.keyAt(i), AdvertisementData.tryParse(settings.valueAt(i), DEFAULT_SETTINGS));
        }
    }

    /**
     * Fields are applied in order, so when several 16-byte UUID fields appear the last one wins;
     * UUID fields of any other length are skipped.
     */
    public static UUID parseServiceUuid(byte[] scanRecord) {
        UUID ret = SERVICE_UUID;
        try {
            AdvertisementInputStream reader = new AdvertisementInputStream(scanRecord);
            TaggedValue field = reader.readObject();

            while (null != field) {
                switch (field.getTag()) {
                    case TYPE_SERVICE_UUID_128:
                        if (field.getValue().length == 16) {
                            ret = bytesToUuid(field.getValue());
                        }
                        break;
                }
                field = reader.readObject();
            }
        } catch (Exception e) {
            logger.warn("Failed to parse advertisement package");
        }

        return ret;
    }

    /**
     * Reads the 16 bytes as two little-endian longs, with the first half giving the low bits, so
     * the field carries the UUID in reverse byte order: the field's last byte becomes the first
     * byte of the UUID string. Fewer than 16 bytes throws BufferUnderflowException, which is why
     * callers check the length first.
     */
    private static UUID bytesToUuid(byte[] redirectedUuid) {
        ByteBuffer bb = ByteBuffer.wrap(redirectedUuid).order(ByteOrder.LITTLE_ENDIAN);
        long low = bb.getLong();
        long high = bb.getLong();
        return new UUID(high, low);
    }


    /**
     * Decodes with the platform default charset.
     */
    public static String bytesToString(byte[] value) {
         return new String(value);
    }

    /**
     * The first two bytes are read as a little-endian id: bytes 0x2E 0x01 read as 0x2E01, which
     * reversed gives 0x012E = 302. A second byte of 0x80 or above gives a negative id, e.g. 0xFF
     * 0xFF gives -1. An id not in settingsById falls back to DEFAULT_SETTINGS as the base passed
     * to tryParse, together with the whole field including the id bytes. A field shorter than two
     * bytes throws BufferUnderflowException and returns DEFAULT_SETTINGS.
     */
    public AdvertisementData findSettings(byte[] settingsId){

        try{
            ByteBuffer buffer = ByteBuffer.wrap(settingsId);
            Short id = Short.reverseBytes(buffer.getShort());

            return AdvertisementData.tryParse(
                   settingsId, settingsById.get(id, DEFAULT_SETTINGS)
            );
        }
		catch (RuntimeException e) {
            return DEFAULT_SETTINGS;
        }
    }

    /**
     * Starts from SERVICE_UUID, DEFAULT_SETTINGS and an empty alias; each matching field
     * overwrites the earlier value, so the last name or settings field wins.
     */
    public ParsedAdvertisement parseAdvertisement(final byte[] scanRecord){

        UUID uuid = SERVICE_UUID;

        AdvertisementData settings = DEFAULT_SETTINGS;
        String alias = "";

        try{
            AdvertisementInputStream reader = new AdvertisementInputStream(scanRecord);
            TaggedValue field;

            while ((field = reader.readObject()) != null) {

                switch (field.getTag()) {
                    case TYPE_SERVICE_UUID_128:
                        if (field.getValue().length == 16) {
                            uuid = bytesToUuid(field.getValue());
                        }
                        break;

                    case TYPE_LOCAL_NAME_SHORT:
                    case TYPE_LOCAL_NAME_COMPLETE:
                        alias = bytesToString(field.getValue());
                        break;

                    case DEFAULT_PREFIX:
                        settings = findSettings(field.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            logger.warn("Failed to parse advertisement package");
        }

        return new ParsedAdvertisement(uuid, settings, alias);
    }
}
