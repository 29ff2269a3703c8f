package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads BER-TLV data objects one after another (X.690): tags of one to three bytes, definite
 * lengths in short or long form. Tag 06 is read as an {@link Oid}.
 */
public class SeosInputStream {
    private final byte[] bytes;
    private int position;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the next object, or null at the end
     * @throws IOException if an object runs past the end or its length is not definite
     */
    public SeosObject readObject() throws IOException {
        if (position >= bytes.length) {
            return null;
        }
        int tag = next();
        if ((tag & 0x1F) == 0x1F) {
            int b;
            do {
                b = next();
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = next();
        if (length > 0x80) {
            int lengthBytes = length & 0x7F;
            if (lengthBytes > 3) {
                throw new IOException("Length too long");
            }
            length = 0;
            for (int i = 0; i < lengthBytes; i++) {
                length = (length << 8) | next();
            }
        } else if (length == 0x80) {
            throw new IOException("Indefinite length is not supported");
        }
        if (position + length > bytes.length) {
            throw new IOException("Object runs past the end of the data");
        }
        byte[] value = Arrays.copyOfRange(bytes, position, position + length);
        position += length;
        SeosTag seosTag = new SeosTag(tag);
        return Oid.TAG.equals(seosTag) ? new Oid(value) : new DataObject(seosTag, value);
    }

    private int next() throws IOException {
        if (position >= bytes.length) {
            throw new IOException("Unexpected end of data");
        }
        return bytes[position++] & 0xFF;
    }
}
