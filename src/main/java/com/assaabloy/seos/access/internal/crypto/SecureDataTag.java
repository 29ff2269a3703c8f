package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * A base for SEOS secure data elements.
 */
public class SecureDataTag {

    private final SecureData.Tags type;
    private final byte[] data;

    /**
     * Constructs secure data object, using secure data type and raw data bytes.
     * @param type secure data type
     * @param rawData secure data bytes
     */
    SecureDataTag(SecureData.Tags type, byte[] rawData) {
        this.type = type;
        // Copied on the way in and on the way out, so callers can never change the stored bytes.
        this.data = ArrayUtils.copy(rawData);
    }

    /**
     * Creates new SecureDataTag with empty data.
     * @param type tag type
     * @return created empty tag
     */
    public static SecureDataTag createTag(SecureData.Tags type) {
        return new SecureDataTag(type, new byte[0]);
    }

    /**
     * Creates new SecureDataTag with data bytes.
     * @param type type
     * @param data tag data
     * @return created tag
     */
    public static SecureDataTag createTag(SecureData.Tags type, byte[] data) {
        return new SecureDataTag(type, data);
    }

    /**
     * Returns data buffer from this tag.
     * @return data bytes
     */
    public byte[] getData() {
        return ArrayUtils.copy(data);
    }

    /**
     * Returns tag type from this tag.
     * @return tag type
     */
    public SecureData.Tags getType() {
        return type;
    }

    /**
     * Returns the length of this tag, in bytes.
     * @return tag length, in bytes
     */
    public int length() {
        // Includes the tag byte and the length encoding, not only the data; an empty tag still has
        // a nonzero length.
        return toByteArray().length;
    }

    /**
     * Serializes this input tag.
     * @return binary tag data
     */
    public byte[] toByteArray() {
        // Tag, length, value layout; this exact encoding feeds into MAC calculation.
        return new FluentOutputStream()
            .write(type.tagNumber())
            .writeLength(data.length)
            .write(data)
            .toByteArray();
    }

    @Override
    public String toString() {
        return type.name() + " " + HexUtils.toHex(data);
    }

}
