package app.lorvotor;

/**
 * Encrypts and decrypts one byte array under a key that a label names.
 */
public interface DataCipher {
    /** The label of the key to use for the given one; null where the cipher has one key only. */
    String transformString(String label);

    boolean isEnabled();

    EncryptedBlob encrypt(byte[] data, String label);

    byte[] decryptData(EncryptedBlob blob);

    /** Forgets the cipher's keys. */
    void clear();
}
