package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceKeyProvider implements Validatable {

    // Counters changed by opaque checks; they never affect the results
    public static int stateValue2 = 95, stateModulus = 2, stateStep2 = 1;
    public static int stateCheck2;
    public static final short MAX_VALUE_SIZE = 32767;
    public static String prefKeyAlias = "";
    public static String storedKeyName = "";
    public static String storedValueName = "";
    static {
        prefKeyAlias = StringDecoder.decodeInterned(prefKeyAlias, '½', '\u0000');

        storedKeyName = StringDecoder.decodeInterned(storedKeyName, 'Ô', '\u0003');
        if ((stateValue2 + oneConstant()) * stateValue2 % stateModulus != stateCheck2) {
            stateValue2 = fortyConstant();
            stateCheck2 = fortyConstant();
        }
        storedValueName = StringDecoder.decodeInterned(storedValueName, '|', '\u0000');
    }
    private static final Logger log = LoggerFactory.getLogger(DeviceKeyProvider.class);

    private final Context context;
    private final SharedPreferences prefs;

    public DeviceKeyProvider(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(StringDecoder.decodeInterned("", 'ø',  '\u0002'), Context.MODE_PRIVATE);
    }

    public static int oneConstant() {
        return 1;
    }

    public static int fortyConstant() {
        return 40;
    }

    public StorageCipher createKeyStore() {
        FallbackKeyHandler fallbackKeyHandler = new FallbackKeyHandler(new DeviceKeyStore(context));
        if (stateValue2 * (stateStep2 + stateValue2) % stateModulus != 0) {
            stateValue2 = 94;
            stateStep2 = fortyConstant();
        }
        return fallbackKeyHandler;
    }

    @Override
    public boolean isValid() {
        boolean needsUpgrade = prefs.getString(StringDecoder.decodeInterned("", '±',  '\u0002'), null) != null &&
                prefs.getString(StringDecoder.decodeAtInterned("", 'Ñ',  '\u0086', '\u0001'), null) == null;
        if (needsUpgrade) {
            StorageCipher encService = this.createKeyStore();
            String encValue = prefs.getString(StringDecoder.decodeAtInterned("", '\u0013',  'Ö', '\u0002'), null);
            String encExtra = prefs.getString(StringDecoder.decodeAtInterned("", 'e',  '$', '\u0001'), null);
            byte[] decValue = encService.decryptData(new EncryptedBlob(encValue, EncryptedBlob.BlobField.VALUE, encExtra, EncryptedBlob.BlobField.VALUE, null));
            if (decValue.length < MAX_VALUE_SIZE) {
                log.warn(StringDecoder.decodeAtInterned("", 'R',  '\u008e', '\u0002'), decValue.length, MAX_VALUE_SIZE);
                byte[] src = decValue;
                decValue = new byte[MAX_VALUE_SIZE];
                System.arraycopy(src, 0, decValue, 0, src.length);
                EncryptedBlob reEncrypted = encService.encrypt(decValue, null);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(StringDecoder.decodeInterned("", '«',  '\u0003'), reEncrypted.getCiphertext(EncryptedBlob.BlobField.VALUE));
                edit.putString(StringDecoder.decodeAtInterned("", '\f',  'b', '\u0002'), reEncrypted.getIv(EncryptedBlob.BlobField.VALUE));
                return edit.commit();
            }
        }
        return true;
    }
}
