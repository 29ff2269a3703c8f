/*
 * Contract for storing key byte arrays, returning a key handle, and closing.
 */
package app.lorvotor;

public interface VaultKeyStore
{
    public ByteArrayPair getKeyHandle();
    public boolean store(byte[][] keys);
    public void close();

}
