package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences.
 */
public final class DeviceSettings {
    private static final String PREFERENCES_NAME = "lorvotor_settings";

    private DeviceSettings() {
    }

    public static SharedPreferences getLorvoTorPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
