package app.lorvotor;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Moves the stored key material from one storage cipher to another.
public class SharedPrefsWriter {

    private static final Logger log = LoggerFactory.getLogger(SharedPrefsWriter.class);
    public static int checkModulus = 2;
    public static int checkValue = 98;
    public static int checkOffset = 1;

    static {
        if(checkValue * (getSeedOne()+checkValue)%getSeedTwo() !=0){
            checkValue=getSeedLarge(); checkOffset=getSeedLarge();
        }
    }

    private SharedPrefsWriter() {
    }

    public static int getSeedOne() {
        return 1;
    }

    public static int getSeedTwo() {
        return 2;
    }

    public static int getSeedLarge() {
        return 73;
    }

    public static boolean syncKeys(StorageCipher oldCipher, StorageCipher newCipher, SharedPreferences sharedPrefs) {
        log.debug(StringDecoder.decodeAtInterned("", '\u00c4', '\u001f', '\u0002'), oldCipher.getClass().getSimpleName(), newCipher.getClass().getSimpleName());
        String algTransRef = sharedPrefs.getString(StringDecoder.decodeInterned("", '5', '\u0003'), null);
        EncryptedBlob b = new EncryptedBlob(sharedPrefs.getString(StringDecoder.decodeInterned("", '\u00fe', '\u0005'), null), EncryptedBlob.BlobField.DATA_FIELD, sharedPrefs.getString(StringDecoder.decodeAtInterned("", '\u0098', '\u00c8', '\u0002'), null), EncryptedBlob.BlobField.DATA_FIELD, algTransRef);
        byte[] plainData = oldCipher.decryptToBytes(b);
        b = newCipher.encrypt(plainData, algTransRef);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putString(StringDecoder.decodeInterned("", '-', '\u0001'), b.getCiphertext(EncryptedBlob.BlobField.DATA_FIELD));
        sharedPrefsEditor.putString(StringDecoder.decodeInterned("", 'n', '\u0005'), b.getIv(EncryptedBlob.BlobField.DATA_FIELD));
        sharedPrefsEditor.putString(StringDecoder.decodeInterned("", '\u007f', '\u0001'), b.getLabel());
        String tagValue = sharedPrefs.getString(StringDecoder.decodeAtInterned("", '{', '\u00de', '\u0002'), null);
        if (tagValue != null) {
            String tagParam = sharedPrefs.getString(StringDecoder.decodeInterned("", 'W', '\u0003'), null);
            b = newCipher.encrypt(oldCipher.decryptToBytes(new EncryptedBlob(tagValue, EncryptedBlob.BlobField.TAG_FIELD, tagParam, EncryptedBlob.BlobField.TAG_FIELD, algTransRef)), algTransRef);
            sharedPrefsEditor.putString(StringDecoder.decodeInterned("", '\u00ee', '\u0002'), b.getIv(EncryptedBlob.BlobField.TAG_FIELD));
            sharedPrefsEditor.putString(StringDecoder.decodeInterned("", '(', '\u0005'), b.getCiphertext(EncryptedBlob.BlobField.TAG_FIELD));
        }
        boolean writeSuccess = sharedPrefsEditor.commit();
        if(checkValue * (checkOffset+checkValue)%checkModulus !=0){
            checkValue=getSeedLarge(); checkOffset=32;
        }
        oldCipher.clear();
        return writeSuccess;
    }
}
