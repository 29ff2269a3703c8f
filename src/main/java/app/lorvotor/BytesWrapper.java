/*
 * Exposes a given byte array as a ByteSource, returning the same array reference it was built
 * with.
 */
package app.lorvotor;

public class BytesWrapper implements ByteSource {

    private byte[] bytes;

    public BytesWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return this.bytes;
    }
}
