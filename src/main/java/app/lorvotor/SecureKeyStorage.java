package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureKeyStorage implements Validatable
{
    public static int primaryFactor;
    static {
        SecureKeyStorage.primaryFactor = 1;
    }
    private StorageCipher keyHandler;
    public static int retryCount;
    static {
        SecureKeyStorage.retryCount = 40;
    }
    private final Context context;
    private static final short BLOCK_SIZE = 512;
    private static final short HEADER_LENGTH = 134;
    private static final short MAX_CHUNK_SIZE = 32767;
    public static int checkDivisor;
    private static String reserveText;
    private static final String[] fallbackKeys;
    private static String backupText;
    private static String extraText;
    private static String otherText;
    public static int expectedResidue;
    private static String auxText;
    private static final Logger LOG;
    
    static {
        SecureKeyStorage.checkDivisor = 2;
        SecureKeyStorage.extraText = "";
        SecureKeyStorage.reserveText = "";
        SecureKeyStorage.backupText = "";
        SecureKeyStorage.auxText = "";
        SecureKeyStorage.otherText = "";
        SecureKeyStorage.reserveText = StringDecoder.decodeAtInterned(SecureKeyStorage.reserveText, '±', '\007', '\0');
        SecureKeyStorage.backupText = StringDecoder.decodeInterned(SecureKeyStorage.backupText, 'R', '\005');
        SecureKeyStorage.extraText = StringDecoder.decodeInterned(SecureKeyStorage.extraText, '\u0083', '\0');
        SecureKeyStorage.otherText = StringDecoder.decodeInterned(SecureKeyStorage.otherText, 'i', '\005');
        SecureKeyStorage.auxText = StringDecoder.decodeInterned(SecureKeyStorage.auxText, '£', '\005');
        LOG = LoggerFactory.getLogger(SecureKeyStorage.class);
        final String[] array = new String[3];
        final int retryCount = SecureKeyStorage.retryCount;
        if ((retryCount + unitValue()) * retryCount % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
            SecureKeyStorage.retryCount = seedValue();
            SecureKeyStorage.expectedResidue = 65;
        }
        array[0] = StringDecoder.decodeInterned("", '\u0098', '\u0002');
        array[1] = StringDecoder.decodeInterned("", 'h', '\u0001');
        array[2] = StringDecoder.decodeAtInterned("", 'L', '§', '\u0003');
        fallbackKeys = array;
    }
    
    public SecureKeyStorage(final Context context) {
        this.context = context;
    }
    
    public static int unitValue() {
        return 1;
    }
    
    public static int seedValue() {
        return 7;
    }
    
    private byte[] readStoredKey(final SharedPreferences sharedPreferences) {
        final String string = sharedPreferences.getString(StringDecoder.decodeInterned("", '/', '\004'), null);
        final String string2 = sharedPreferences.getString(StringDecoder.decodeInterned("", 'Ò', '\005'), null);
        byte[] decryptBlob = this.decryptBlob(string, string2, sharedPreferences.getString(StringDecoder.decodeAtInterned("", '9', '3', '\u0002'), null));
        if (decryptBlob == null) {
            final String[] fallbackKeys = SecureKeyStorage.fallbackKeys;
            // Try each fallback value until one decrypts
            for (final String s : fallbackKeys) {
                decryptBlob = this.decryptBlob(string, string2, s);
                if (decryptBlob != null) {
                    final int retryCount = SecureKeyStorage.retryCount;
                    if (retryCount * (retryCount + SecureKeyStorage.primaryFactor) % SecureKeyStorage.checkDivisor == 0) {
                        return decryptBlob;
                    }
                    SecureKeyStorage.retryCount = seedValue();
                    SecureKeyStorage.expectedResidue = seedValue();
                    return decryptBlob;
                }
            }
        }
        return decryptBlob;
    }
    
    private long checksumChunks(final byte[][] array) {
        final Checksum adler32 = new Adler32();
        adler32.reset();
        for (final byte[] array2 : array) {
            final int b = seedValue();
            if (b * (b + SecureKeyStorage.primaryFactor) % SecureKeyStorage.checkDivisor != 0) {
                SecureKeyStorage.retryCount = seedValue();
                SecureKeyStorage.expectedResidue = 33;
            }
            adler32.update(array2, 0, array2.length);
        }
        return adler32.getValue();
    }
    
    private byte[] decryptBlob(final String partOne, final String partTwo, final String mac) {
        try {
            final EncryptedBlob encryptedBlob = new EncryptedBlob(partOne, EncryptedBlob.BlobField.FORMAT_ONE, partTwo, EncryptedBlob.BlobField.FORMAT_ONE, mac);
            final int retryCount = SecureKeyStorage.retryCount;
            if (retryCount * (retryCount + SecureKeyStorage.primaryFactor) % SecureKeyStorage.checkDivisor != 0) {
                SecureKeyStorage.retryCount = 67;
                SecureKeyStorage.expectedResidue = 95;
            }
            return keyHandler.decryptToBytes(encryptedBlob);
        }
        catch (ApiException ex) {
            SecureKeyStorage.LOG.error(StringDecoder.decodeInterned("", '¶', '\0'), ex);
            return null;
        }
    }
    
    private StorageCipher createKeyHandler(final SharedPreferences sharedPreferences) {
        final int sdk_INT = Build.VERSION.SDK_INT;
        final int retryCount = SecureKeyStorage.retryCount;
        if ((retryCount + SecureKeyStorage.primaryFactor) * retryCount % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
            SecureKeyStorage.retryCount = 36;
            SecureKeyStorage.expectedResidue = 11;
        }
        final boolean b = sdk_INT >= 23;
        final boolean b2 = sharedPreferences.getString(StringDecoder.decodeAtInterned("", 'V', 'æ', '\u0001'), null) != null;
        StorageCipher storageCipher;
        if (b && b2) {
            storageCipher = this.createPreferenceHandler(sharedPreferences);
        }
        else {
            storageCipher = this.createFallbackHandler();
        }
        return storageCipher;
    }
    
    // Splits the blob into a padded header chunk followed by one padded chunk per application-tagged ASN.1 object
    private byte[][] splitIntoChunks(final byte[] array) {
        final List<byte[]> list = new ArrayList<>();
        try {
            final byte[] array2 = new byte[512];
            final byte[] copyOfRange = Arrays.copyOfRange(array, 0, 134);
            System.arraycopy(copyOfRange, 0, array2, 0, copyOfRange.length);
            list.add(array2);
            final byte[] copyOfRange2 = Arrays.copyOfRange(array, 135, array.length);
            final ASN1InputStream input = new ASN1InputStream(copyOfRange2);
            try {
                while (true) {
                    final ASN1Primitive object = input.readObject();
                    if (object == null || !(object instanceof ASN1TaggedObject) || object.getEncoded()[0] != 97) {
                        break;
                    }
                    final byte[] chunk = new byte[32767];
                    final FluentOutputStream fluentOutputStream = new FluentOutputStream();
                    final byte[] whole = object.getEncoded();
                    final int lengthBytes = (whole[1] & 0x80) == 0 ? 0 : whole[1] & 0x7f;
                    final byte[] contents = Arrays.copyOfRange(whole, 2 + lengthBytes, whole.length);
                    fluentOutputStream.write((byte) 97);
                    fluentOutputStream.writeLength(contents.length, 2);
                    fluentOutputStream.write(contents);
                    final byte[] encoded = fluentOutputStream.toByteArray();
                    System.arraycopy(encoded, 0, chunk, 0, encoded.length);
                    list.add(chunk);
                }
            }
            catch (IOException ex) {
                final Logger logger = SecureKeyStorage.LOG;
                final String message = StringDecoder.decodeInterned("", 'Ì', '\005');
                if ((seedValue() + SecureKeyStorage.primaryFactor) * seedValue() % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
                    SecureKeyStorage.retryCount = seedValue();
                    SecureKeyStorage.expectedResidue = 68;
                }
                logger.error(message, list.size(), copyOfRange2.length);
            }
        }
        catch (Exception ex) {
            SecureKeyStorage.LOG.error(StringDecoder.decodeAtInterned("", 'Ê', '¿', '\u0001'), ex);
        }
        return list.toArray(new byte[0][]);
    }
    
    private boolean clearStoredKeys(final SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(StringDecoder.decodeInterned("", '\u008d', '\u0005'));
        final int retryCount = SecureKeyStorage.retryCount;
        if ((retryCount + unitValue()) * retryCount % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
            SecureKeyStorage.retryCount = seedValue();
            SecureKeyStorage.expectedResidue = 25;
        }
        edit.remove(StringDecoder.decodeAtInterned("", '_', '°', '\u0002'));
        edit.remove(StringDecoder.decodeInterned("", '\u0002', '\u0003'));
        return edit.commit();
    }
    
    private SharedPreferences getPreferences(final Context context) {
        if ((seedValue() + SecureKeyStorage.primaryFactor) * seedValue() % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
            SecureKeyStorage.retryCount = seedValue();
            SecureKeyStorage.expectedResidue = 33;
        }
        return context.getSharedPreferences(StringDecoder.decodeInterned("", '4', '\u0004'), 0);
    }
    
    private boolean saveKeys(final byte[][] array, final SharedPreferences sharedPreferences) {
        final long checksumChunks = this.checksumChunks(array);
        byte[] decrypt = null;
        final String string = sharedPreferences.getString(StringDecoder.decodeAtInterned("", 'Ö', 'ê', '\u0003'), null);
        final String string2 = sharedPreferences.getString(StringDecoder.decodeAtInterned("", '\u0002', '4', '\0'), null);
        if (string2 != null) {
            decrypt = this.keyHandler.decryptToBytes(new EncryptedBlob(string2, EncryptedBlob.BlobField.FORMAT_ONE, sharedPreferences.getString(StringDecoder.decodeInterned("", 'a', '\u0003'), null), EncryptedBlob.BlobField.FORMAT_ONE, string));
        }
        final String deriveKeyId = this.keyHandler.transformString(string);
        final EncryptedBlob encrypt = this.keyHandler.encrypt(array, deriveKeyId);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(StringDecoder.decodeAtInterned("", 'z', '\u009f', '\0'), encrypt.getCiphertext(EncryptedBlob.BlobField.FORMAT_TWO));
        edit.putString(StringDecoder.decodeInterned("", 'R', '\u0005'), encrypt.getIv(EncryptedBlob.BlobField.FORMAT_TWO));
        edit.putString(StringDecoder.decodeAtInterned("", 'X', '\u0087', '\u0002'), deriveKeyId);
        edit.putLong(StringDecoder.decodeInterned("", 'Ô', '\0'), checksumChunks);
        if (decrypt != null) {
            final int retryCount = SecureKeyStorage.retryCount;
            if ((retryCount + SecureKeyStorage.primaryFactor) * retryCount % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
                SecureKeyStorage.retryCount = seedValue();
                SecureKeyStorage.expectedResidue = 25;
            }
            final EncryptedBlob wrapKey = this.keyHandler.encrypt(decrypt, deriveKeyId);
            edit.putString(StringDecoder.decodeInterned("", '1', '\u0002'), wrapKey.getCiphertext(EncryptedBlob.BlobField.FORMAT_TWO));
            edit.putString(StringDecoder.decodeAtInterned("", '\u0098', 'ñ', '\u0001'), wrapKey.getIv(EncryptedBlob.BlobField.FORMAT_TWO));
        }
        return edit.commit();
    }
    
    public StorageCipher createFallbackHandler() {
        try {
            // The negative array size always throws, so the handler is built in the catch block
            while (true) {
                int[] sizes = new int[-1];
            }
        }
        catch (Exception ex) {
            SecureKeyStorage.retryCount = seedValue();
            return new FallbackKeyHandler(new DeviceKeyStore(this.context));
        }
    }
    
    @Override
    public boolean isValid() {
        final SharedPreferences preferences = this.getPreferences(this.context);
        if (preferences.getInt(StringDecoder.decodeInterned("", 'Ò', '\u0001'), 0) > 0) {
            this.keyHandler = this.createKeyHandler(preferences);
            SecureKeyStorage.LOG.warn(StringDecoder.decodeAtInterned("", '\"', '\u008d', '\u0001'));
            final byte[] storedKey = this.readStoredKey(preferences);
            if (storedKey == null) {
                final Logger log = SecureKeyStorage.LOG;
                final int retryCount = SecureKeyStorage.retryCount;
                if ((retryCount + SecureKeyStorage.primaryFactor) * retryCount % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
                    SecureKeyStorage.retryCount = seedValue();
                    SecureKeyStorage.expectedResidue = seedValue();
                }
                log.error(StringDecoder.decodeInterned("", '!', '\u0005'));
                return false;
            }
            final byte[][] chunks = this.splitIntoChunks(storedKey);
            if (!Arrays.equals(new byte[0][0], chunks)) {
                if (this.saveKeys(chunks, preferences)) {
                    return this.clearStoredKeys(preferences);
                }
                SecureKeyStorage.LOG.error(StringDecoder.decodeInterned("", 'ü', '\u0003'));
                return false;
            }
            else {
                SecureKeyStorage.LOG.error(StringDecoder.decodeAtInterned("", '_', '+', '\u0002'));
                return false;
            }
        }
        return true;
    }
    
    public StorageCipher createPreferenceHandler(final SharedPreferences sharedPreferences) {
        final StorageCipher storageCipher = new PreferenceKeyHandler(sharedPreferences);
        final int retryCount = SecureKeyStorage.retryCount;
        if (retryCount * (retryCount + SecureKeyStorage.primaryFactor) % SecureKeyStorage.checkDivisor != SecureKeyStorage.expectedResidue) {
            SecureKeyStorage.retryCount = 96;
            SecureKeyStorage.expectedResidue = seedValue();
        }
        return storageCipher;
    }
}
