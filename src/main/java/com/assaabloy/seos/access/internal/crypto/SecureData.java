package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A structure representing a list of SEOS secure data elements.
 */
public class SecureData {

    /**
     * Tag bytes must stay unique, since fromTagNumber returns the first constant whose byte
     * matches.
     */
    public enum Tags {
        CRYPTOGRAM((byte) 0x85),
        LENGTH_EXPECTED((byte) 0x97),
        MAC((byte) 0x8E),
        STATUS_WORD((byte) 0x99),
        ALGORITHM_INFO((byte) 0xCD);

        private final byte tag;

        Tags(byte tag) {
            this.tag = tag;
        }

        /**
         * Linear search over the five constants; an unknown byte throws instead of returning null,
         * and callers catch that to skip foreign tags.
         */
        public static Tags fromTagNumber(byte tag) {
            for (Tags t : Tags.values()) {
                if (t.tag == tag) {
                    return t;
                }
            }

            throw new EnumConstantNotPresentException(Tags.class, HexUtils.toHex(tag));
        }

        byte tagNumber() {
            return tag;
        }
    }

    /**
     * Insertion order is kept and is the order used for serialization and MAC input, so reordering
     * tags changes the bytes.
     */
    private final List<SecureDataTag> tags = new ArrayList<>();

    /**
     * Constructs a {@code SecureData} object, using a list of SEOS tag data.
     * @param tags list of tag data
     */
    public SecureData(List<SecureDataTag> tags) {
        // Copies the references into an owned list, so later changes to the caller's list do not
        // affect this object.
        this.tags.addAll(tags);
    }

    /**
     * Constructs a {@code SecureData} object, using a list of SEOS tag data.
     * @param tags list of tag data
     */
    public SecureData(SecureDataTag... tags) {
        this(Arrays.asList(tags));
    }

    /**
     * Only the low byte of the SEOS tag is compared, so a multi-byte tag whose last byte matches a
     * known tag is taken as that tag.
     */
    private static void addIfSecureDataTag(List<SecureDataTag> secureDataCollection, SeosObject secureData) {
        try {
            secureDataCollection.add(new SecureDataTag(Tags.fromTagNumber((byte) secureData.seosTag().tag()),
                    secureData.seosData()));
        } catch (EnumConstantNotPresentException e) {
            // Not a secure data tag, ignore
        }
    }

    /**
     * Parses tag data from byte array and constructs a {@code SecureData} object from them.
     * @param rawSecureDataBytes byte representation of secure data
     * @return secure data
     */
    public static SecureData parseFromBytes(byte[] rawSecureDataBytes) {
        return new SecureData(parseToTagList(rawSecureDataBytes));
    }

    private static List<SecureDataTag> parseToTagList(byte[] rawSecureDataBytes) {
        List<SecureDataTag> secureDataCollection = new ArrayList<>();

        // Objects are read until readObject returns null; empty input yields an empty list rather
        // than an error.
        SeosInputStream secureData = new SeosInputStream(rawSecureDataBytes);

        try {
            SeosObject next;
            while ((next = secureData.readObject()) != null) {
                addIfSecureDataTag(secureDataCollection, next);
            }
        } catch (IOException e) {
            // The whole input is hex-dumped into the message to help diagnose malformed data.
            throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(rawSecureDataBytes),
                    e);
        }

        return secureDataCollection;
    }

    /**
     * Adds new tag to this object.
     * @param dataTag secure data tag
     */
    public void addTag(SecureDataTag dataTag) {
        tags.add(dataTag);
    }

    /**
     * Retrieves secure data tag from this object by type.
     * @param type type of the tag to be returned
     * @return secure data tag
     */
    public SecureDataTag getDataTag(Tags type) {

        // Duplicate types are allowed; only the first match is returned, and null when the type is
        // absent.
        for (SecureDataTag possible : tags) {
            if (possible.getType() == type) {
                return possible;
            }
        }

        return null;
    }

    /**
     * Returns bytes representation of this object.
     * @return byte representation
     */
    public byte[] toByteArray() {
        FluentOutputStream output = new FluentOutputStream();
        for (SecureDataTag tag : tags) {
            output.write(tag.toByteArray());
        }

        return output.toByteArray();
    }

    /**
     * Returns bytes representation of this object, without MAC data.
     * @return byte representation
     */
    public byte[] toByteArrayExcludeMac() {
        // The MAC is computed over every other tag in list order, so this output must match what
        // the peer hashed.
        FluentOutputStream output = new FluentOutputStream();
        for (SecureDataTag tag : tags) {
            if (tag.getType() != Tags.MAC) {
                output.write(tag.toByteArray());
            }
        }

        return output.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');

        Iterator<SecureDataTag> it = tags.iterator();
        while (it.hasNext()) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append('}');

        return builder.toString();
    }

}
