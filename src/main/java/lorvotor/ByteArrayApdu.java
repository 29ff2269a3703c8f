/*
 * Wraps a raw command array, splitting off a trailing Le byte when one is present and reading
 * header bytes, count and payload by position. Le is taken from a 5-byte array, or from any longer
 * array whose length exceeds the count at index 4 plus five.
 */
package lorvotor;

import java.util.Arrays;

public class ByteArrayApdu implements Apdu {
    private byte[] bytes;
    private byte le = 0;

    public ByteArrayApdu(byte[] apdu) {
        if(apdu.length == 5) {
            this.bytes = Arrays.copyOf(apdu, apdu.length - 1);
            this.le = apdu[apdu.length - 1];
        } else if(apdu.length > 4 && apdu.length > (apdu[4] & 0xff) + 5) {
            this.bytes = Arrays.copyOf(apdu, apdu.length - 1);
            this.le = apdu[apdu.length - 1];
        } else {
            this.bytes = Arrays.copyOf(apdu, apdu.length);
        }
    }

    @Override
    public short readShort() {
        return (short) (le & 0xff);
    }

    @Override
    public byte readStatus() {
        return bytes[3];
    }

    @Override
    public byte readFlags() {
        return bytes[1];
    }

    @Override
    public byte readLength() {
        return bytes[0];
    }

    @Override
    public int readCount() {
        return bytes.length > 4 ? bytes[4] & 0xff : 0;
    }

    @Override
    public byte readTag() {
        return bytes[2];
    }

    @Override
    public byte[] readPayload() {
        // A header alone, or a header plus Le, has no payload.
        return bytes.length > 5 ? Arrays.copyOfRange(bytes,5,bytes.length) : new byte[0];
    }

}
