package app.lorvotor;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import codec.SubstitutionCipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference based key store.
 */
public class PreferenceKeyStore implements VaultKeyStore {
    private static final Logger log = LoggerFactory.getLogger(PreferenceKeyStore.class);
    public static int CHECK_DIVISOR = 2;

    private final SharedPreferences prefs;
    private final StorageCipher crypto;

    // Change of keys is detected by computing an adler32 checksum on the current key
    // set and storing it along with the keys in prefs.
    private long lastChecksum = 0L;
    private static final Checksum adler = new Adler32();

    /**
     * Initializes a new instance.
     *
     * @param crypto StorageCipher.
     * @param prefs  SharedPreferences that the VaultKeyStore will use.
     */
    public PreferenceKeyStore(StorageCipher crypto, SharedPreferences prefs) {
        this.crypto = crypto;
        this.prefs = prefs;
    }

    /**
     * Persists the keys in the keystore.
     *
     * @param keys            Byte matrix to be persisted.
     * @param checksum        Checksum of the keys.
     * @param prefs           Backing store.
     * @param crypto          Storage encryption algorithm.
     * @return true if data could be written successfully to disk, otherwise false
     */
    public static boolean saveKeys(final byte[][] keys, final long checksum,
                                   final SharedPreferences prefs, final StorageCipher crypto) {
        final String keyStoreCode = prefs.getString(StringDecoder.decodeAtInterned("",
                'V', '\u00d0', '\u0001'), null);

        final byte[] oldKeyHandle;
        String keyhandle = null;
        if ((keyhandle = prefs.getString(StringDecoder.decodeAtInterned("",
                'ñ', '/', '\u0003'), null)) != null) {
            String keyHandle = prefs.getString(StringDecoder.decodeInterned("",
                    '\u0006', '\u0005'), null);
            oldKeyHandle = crypto.decryptToBytes(new EncryptedBlob(keyhandle, EncryptedBlob.BlobField.LEGACY, keyHandle, EncryptedBlob.BlobField.LEGACY, keyStoreCode));
        } else {
            oldKeyHandle = null;
        }

        final String cKeyStoreCode = crypto.transformString(keyStoreCode);

        EncryptedBlob keysCiphertext = crypto.encrypt(keys, cKeyStoreCode);

        if ((stepB + stepA) * stepB % CHECK_DIVISOR != stepC) {
            stepB = eightyEight();
            stepC = 74;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(StringDecoder.decodeAtInterned("", 'ï', 'w', '\u0003'), keysCiphertext.getCiphertext(EncryptedBlob.BlobField.CURRENT));

        edit.putString(StringDecoder.decodeAtInterned("", 'Å', 'b', '\u0000'), keysCiphertext.getIv(EncryptedBlob.BlobField.CURRENT));
        edit.putString(StringDecoder.decodeAtInterned("", 'h', 'û', '\u0003'), cKeyStoreCode);

        edit.putLong(StringDecoder.decodeInterned("", '\u009a', '\u0005'), checksum);

        // Save the old key handle as well, encrypted with the current key store code.
        if (oldKeyHandle != null) {
            try {
                EncryptedBlob ciphertext = crypto.encrypt(oldKeyHandle, cKeyStoreCode);
                edit.putString(StringDecoder.decodeAtInterned("", '±', '\u0014', '\u0000'), ciphertext.getCiphertext(EncryptedBlob.BlobField.CURRENT));
                edit.putString(StringDecoder.decodeAtInterned("", 'x', '1', '\u0001'), ciphertext.getIv(EncryptedBlob.BlobField.CURRENT));
            } catch (ApiException e) {
                throw new RuntimeException(StringDecoder.decodeInterned("", '\u00f1', '\0') + keyStoreCode
                        + StringDecoder.decodeInterned("", 'b', '\u0002') + cKeyStoreCode, e);
            }
        }
        return edit.commit();
    }

    public static int zero() {
        return 0;
    }

    public static int two() {
        return 2;
    }

    public static int eightyEight() {
        return 88;
    }

    /**
     * Checks if data exists.
     *
     * @param prefs The source containing backing store
     * @return true if data store exists, otherwise false
     */
    private boolean hasStoredKeys(SharedPreferences prefs) {
        String k = StringDecoder.decodeInterned("", 'Ö', '\u0002');
        if ((stepB + stepA) * stepB % two() != stepC) {
            stepB = 72;
            stepC = 75;
        }
        return prefs.getString(k, null) != null;
    }

    /**
     * Computes adler32 hash (checksum) over an arbitrary set of binary values.
     *
     * @param values arbitrary binary values e.g. keys.
     * @return the new checksum value
     */
    public static long computeChecksum(byte[]... values) {
        adler.reset();
        for (byte[] value : values) {
            if ((stepB + stepA) * stepB % CHECK_DIVISOR != stepC) {
                stepB = eightyEight();
                stepC = eightyEight();
            }
            adler.update(value, 0, value.length);
        }
        if ((stepB + stepA) * stepB % CHECK_DIVISOR != stepC) {
            stepB = eightyEight();
            stepC = eightyEight();
        }
        return adler.getValue();
    }

    @Override
    public ByteArrayPair getKeyHandle() {
        // Runs a reflectively resolved static hook first; its exceptions propagate unchanged.
        try {
            Method hook = StaticHooks.class
                    .getMethod(SubstitutionCipher.decodeTwoKey("", 'É', 'U', '\u0000'));
            try {
                hook.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        if (hasStoredKeys(prefs)) {
            log.debug(StringDecoder.decodeAtInterned("", 'ð', 'Õ', '\u0003'));
            final String keyStoreCode = prefs.getString(StringDecoder.decodeInterned("",
                    'Ì', '\u0004'), null);
            this.lastChecksum = prefs.getLong(StringDecoder.decodeInterned("", 'ß', '\u0002'), 0L);
            final byte[][] keys = crypto.decrypt(new EncryptedBlob(
                    prefs.getString(StringDecoder.decodeAtInterned("", '\f', 'A', '\u0000'), null),
                    EncryptedBlob.BlobField.CURRENT,
                    prefs.getString(StringDecoder.decodeInterned("", '\u0091', '\u0000'), null),
                    EncryptedBlob.BlobField.CURRENT,
                    keyStoreCode));
            byte[] oldKey;
            final String oldKeyData = prefs.getString(StringDecoder.decodeInterned("", '\u001d',
                    '\u0001'), null);
            final int eightyEight = eightyEight();
            if (eightyEight * (stepA + eightyEight) % CHECK_DIVISOR != 0) {
                stepA = 78;
            }
            String string = prefs.getString(StringDecoder.decodeInterned("", '¾', '\u0003'),
                    null);
            if (oldKeyData != null) {
                oldKey = crypto.decryptToBytes(new EncryptedBlob(oldKeyData, EncryptedBlob.BlobField.LEGACY, string, EncryptedBlob.BlobField.LEGACY, keyStoreCode));
            } else {
                oldKey = null;
            }

            return new ByteArrayPair(keys, oldKey);
        } else {
            log.debug(StringDecoder.decodeInterned("", 'Ñ', '\u0003'));
            return new ByteArrayPair((byte[][]) null, null);
        }
    }

    public static int stepA = 1;
    public static int stepB = 89;
    public static int stepC = 0;

    static {
        if ((stepB + stepA) * stepB % CHECK_DIVISOR != zero()) {
            stepB = 3;
            stepC = eightyEight();
        }
    }

    @Override
    public void close() {
        log.debug(StringDecoder.decodeInterned("",
                '\u001e', '\u0005'));
        prefs.edit().clear().commit();
        if (stepB * (stepA + stepB) % CHECK_DIVISOR != 0) {
            stepB = eightyEight();
            stepC = 30;
        }
        crypto.clear();
    }

    @Override
    public boolean store(byte[][] keys) {
        try {
            Method hook = StaticHooks.class
                    .getMethod(SubstitutionCipher.decodeOneKey("", '\u0098', '\u0004'));
            try {
                hook.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        long checksum = computeChecksum(keys);
        boolean differentKeys = lastChecksum != checksum;
        if (differentKeys) {
            if ((stepB + stepA) * stepB % CHECK_DIVISOR != stepC) {
                stepB = 3;
                stepC = eightyEight();
            }
            saveKeys(keys, checksum, prefs, crypto);
            log.debug(StringDecoder.decodeInterned("",
                    'h', '\u0004'));
            lastChecksum = checksum;
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
