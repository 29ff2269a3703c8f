package app.lorvotor;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The storage cipher from Android 6 on: AES-GCM with a key that the Android key store keeps and
 * never hands out. The key's alias is kept in the preferences.
 */
public class PreferenceKeyHandler extends StorageCipher {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String ALIAS_PREFERENCE = "keyStoreAlias";
    private static final int TAG_BITS = 128;

    private final SharedPreferences preferences;

    public PreferenceKeyHandler(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The alias of the key to use: the given one, else this handler's own. */
    @Override
    public String transformString(String label) {
        if (label != null) {
            return label;
        }
        String alias = preferences.getString(ALIAS_PREFERENCE, null);
        if (alias == null) {
            alias = "lorvotor-" + UUID.randomUUID();
            preferences.edit().putString(ALIAS_PREFERENCE, alias).apply();
        }
        return alias;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public EncryptedBlob encrypt(byte[] data, String label) {
        String alias = transformString(label);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(alias));
            return new EncryptedBlob(cipher.doFinal(data), cipher.getIV(), alias);
        } catch (GeneralSecurityException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public byte[] decryptData(EncryptedBlob blob) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(transformString(blob.getLabel())),
                    new GCMParameterSpec(TAG_BITS, blob.getNonce()));
            return cipher.doFinal(blob.getCiphertext());
        } catch (GeneralSecurityException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    /** Deletes this handler's own key. */
    @Override
    public void clear() {
        String alias = preferences.getString(ALIAS_PREFERENCE, null);
        if (alias == null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
        preferences.edit().remove(ALIAS_PREFERENCE).apply();
    }

    /** The key of the alias, made when it does not exist yet. */
    private static SecretKey key(String alias) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) {
                return (SecretKey) keyStore.getKey(alias, null);
            }
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
