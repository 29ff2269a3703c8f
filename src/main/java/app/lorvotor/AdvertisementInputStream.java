/*
 * Reads one length-prefixed record at a time from a byte array: a length byte, a type byte, then
 * length minus one payload bytes.
 */
package app.lorvotor;

import java.io.ByteArrayInputStream;

public class AdvertisementInputStream extends ByteArrayInputStream {


    public AdvertisementInputStream(byte[] buf) {
        super(buf);
    }

    public TaggedValue readObject() {
        int length = read();
        // A zero length byte or the end of the data, where read() returns -1, gives null; a
        // payload cut short before length minus one bytes also gives null.
        if (length <= 0) return null;
        int type = read();
        byte[] payload = new byte[length - 1];
        int bytes = read(payload, 0, payload.length);
        return bytes < payload.length ? null : new TaggedValue((byte) type, payload);
    }
}
