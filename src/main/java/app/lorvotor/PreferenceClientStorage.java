package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Locale;
import java.util.UUID;

/**
 * The endpoint's client state in the library's preferences: its access token, the invitation code
 * it was set up with, the time of each endpoint's last synchronisation, and the device's details
 * that the server is told.
 */
public class PreferenceClientStorage implements ClientStorage {
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String INVITATION_CODE = "invitationCode";
    private static final String EXPIRY_TIME = "expiryTime";
    private static final String ENABLED = "enabled";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String PROPERTIES_CHECKSUM = "propertiesChecksum";
    private static final String LAST_SYNC_TIME = ".lastSyncTime";
    private static final String LAST_PROPERTIES_UPDATE = ".lastPropertiesUpdate";

    private final SharedPreferences preferences;

    public PreferenceClientStorage(Context context) {
        this.preferences = DeviceSettings.getLorvoTorPreferences(context);
    }

    /** The preferences keep the listener only weakly; the caller holds it. */
    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /** The access token, created on first use and kept from then on. */
    @Override
    public synchronized String getOrCreateAccessToken() {
        String token = preferences.getString(ACCESS_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(ACCESS_TOKEN, token).apply();
        }
        return token;
    }

    /** The access token, null until one is created. */
    @Override
    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    @Override
    public String getToken() {
        return getAccessToken();
    }

    @Override
    public boolean isRegistered() {
        return getAccessToken() != null;
    }

    @Override
    public boolean isPersonalized() {
        return getLastUpdate() > 0;
    }

    /** Records the time of an endpoint's synchronisation with its server. */
    @Override
    public void saveEntry(String name, long timestamp) {
        preferences.edit().putLong(name + LAST_SYNC_TIME, timestamp).putLong(LAST_UPDATE, timestamp).apply();
    }

    @Override
    public long getTimestamp(String key) {
        return preferences.getLong(key + LAST_SYNC_TIME, 0);
    }

    @Override
    public void clearEntry(String name) {
        preferences.edit().remove(name + LAST_SYNC_TIME).apply();
    }

    @Override
    public long getLastUpdate() {
        return preferences.getLong(LAST_UPDATE, 0);
    }

    @Override
    public boolean isExpired() {
        long expiry = getExpiryTime();
        return expiry != 0 && System.currentTimeMillis() > expiry;
    }

    /** The client state is still fresh. */
    @Override
    public boolean isValid() {
        return !isExpired();
    }

    @Override
    public long getExpiryTime() {
        return preferences.getLong(EXPIRY_TIME, 0);
    }

    @Override
    public void setExpiryTime(long validityEnd) {
        preferences.edit().putLong(EXPIRY_TIME, validityEnd).apply();
    }

    /** Clears the state of a job in progress; the token and the invitation code are kept. */
    @Override
    public void reset() {
        preferences.edit().remove(EXPIRY_TIME).apply();
    }

    @Override
    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(ENABLED, enabled).apply();
    }

    @Override
    public boolean isLocked() {
        return !isEnabled();
    }

    /** The server of the environment that issued the stored invitation code, or null. */
    @Override
    public String getServerUrl() {
        String code = getInvitationCode();
        try {
            return code == null ? null : Environment.fromCode(InvitationCode.environmentFromCode(code)).getUrl();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The invitation code that the endpoint was last set up with. */
    @Override
    public String getInvitationCode() {
        return preferences.getString(INVITATION_CODE, null);
    }

    @Override
    public String getRegion() {
        return getInvitationCode();
    }

    @Override
    public void setInvitationCode(String invitationCode) {
        preferences.edit().putString(INVITATION_CODE, invitationCode).apply();
    }

    @Override
    public String getSerial() {
        return Build.SERIAL;
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    /** Null: from Android 6 on, apps are not told the device's hardware address. */
    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public long getPropertiesChecksum() {
        return preferences.getLong(PROPERTIES_CHECKSUM, 0);
    }

    @Override
    public void setPropertiesChecksum(long checksum) {
        preferences.edit().putLong(PROPERTIES_CHECKSUM, checksum).apply();
    }

    @Override
    public void setLastPropertiesUpdate(String seosId, long timestamp) {
        preferences.edit().putLong(seosId + LAST_PROPERTIES_UPDATE, timestamp).apply();
    }
}
