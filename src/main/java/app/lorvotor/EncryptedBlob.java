package app.lorvotor;

import org.bouncycastle.util.encoders.Base64;

/**
 * Encrypted data as it is kept: the ciphertext, the IV (or nonce) it was made with, and the label
 * of the key that made it. The two byte strings are stored as Base64 text, each in the pair of
 * preferences that a {@link BlobField} names.
 */
public class EncryptedBlob {
    /** Which stored pair a blob was read from or is written to. */
    public enum BlobField {
        LEGACY,
        CURRENT,
        DATA_FIELD,
        TAG_FIELD,
        VALUE,
        FORMAT_ONE,
        FORMAT_TWO
    }

    private final byte[] ciphertext;
    private final byte[] nonce;
    private final String label;

    public EncryptedBlob(byte[] ciphertext, byte[] nonce, String label) {
        this.ciphertext = ciphertext;
        this.nonce = nonce;
        this.label = label;
    }

    /** A blob from its stored text; missing text gives missing bytes. */
    public EncryptedBlob(String ciphertext, BlobField ciphertextField, String iv, BlobField ivField, String label) {
        this(ciphertext == null ? null : Base64.decode(ciphertext), iv == null ? null : Base64.decode(iv), label);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public String getCiphertext(BlobField field) {
        return Base64.toBase64String(ciphertext);
    }

    public String getIv(BlobField field) {
        return Base64.toBase64String(nonce);
    }

    /** The label of the key that made the blob. */
    public String getLabel() {
        return label;
    }
}
