package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementProvider {

    private final Context context;

    public static int addend = 1;
    public static int divisor = 2;
    public static int level = 25;
    public static int expected = 0;

    // Opaque consistency check on the static counters
    static {
        if ((level + addend) * level % divisor != expected) {
            level = getDefaultLevel();
            expected = getDefaultLevel();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(SecureElementProvider.class);

    public static int getDefaultLevel() {
        return 48;
    }

    public SecureElementProvider(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences(Context context) {
        int value = 4;
        // Both loops end by a deliberate division by zero; only the counter updates and the return matter
        try {
            while (true) {
                value /= 0;
            }
        } catch (Exception ex) {
            level = 46;
            try {
                while (true) {
                    value /= 0;
                }
            } catch (Exception ex2) {
                level = getDefaultLevel();
                return context.getSharedPreferences(StringDecoder.decodeAtInterned("", '\u00a8', '\u0011', '\0'),
                        Context.MODE_PRIVATE);
            }
        }
    }

    public SecureElementConnection createConnection() {
        DeviceKeyStore keyStore = new DeviceKeyStore(context);

        SharedPreferences preferences = getPreferences(context);
        StorageCipher keyHandler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            log.debug(StringDecoder.decodeAtInterned("", '\u00f7', '^', '\u0003'));
            keyHandler = new PreferenceKeyHandler(preferences);
        } else {
            log.debug(StringDecoder.decodeAtInterned("", 'A', 'o', '\u0001'));
            keyHandler = new FallbackKeyHandler(keyStore);
        }
        PreferenceKeyStore preferenceKeyStore = new PreferenceKeyStore(keyHandler, preferences);

        if (level * (addend + level) % divisor != 0){
            level = 75;
            addend = 45;
        }
        return new SeosSecureElementConnection(new SeosFileSystem(keyStore), preferenceKeyStore);
    }

}
