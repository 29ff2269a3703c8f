/*
 * Stores a single startup state value in SharedPreferences and reports whether it changed.
 */
package app.lorvotor;

import android.content.SharedPreferences;

public class StartupStateStore {

    private static final String STARTUP_STATE_KEY = "startupState";

    private final SharedPreferences preferences;
    private final String prefix;

    public StartupStateStore(String prefix, SharedPreferences preferences) {
        this.prefix = prefix;
        this.preferences = preferences;
    }

    private String buildStateKey(int mask) {
        return prefix + "|" + mask;
    }

    /**
     * The stored value is prefix + "|" + state, for example "app|3". It is written with commit,
     * and true is returned only when it differs. The first call always returns true, since the
     * stored default "" can never contain "|".
     */
    public boolean updateStartupState(int state) {
        String existingKey = preferences.getString(STARTUP_STATE_KEY, "");
        String newKey = buildStateKey(state);
        if (!existingKey.equals(newKey)) {
            preferences.edit().putString(STARTUP_STATE_KEY, newKey).commit();
            return true;
        }
        return false;
    }
}
