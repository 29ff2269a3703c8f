/*
 * Declares the persisted client state: tokens, server and registration details, expiry and update
 * times, per-name timestamps and a properties checksum. It also offers change notification through
 * a SharedPreferences listener. ClientStateCheck relies on getAccessToken and isValid from it.
 */
package app.lorvotor;

import android.content.SharedPreferences;

public interface ClientStorage {

    /** The listener hears each change of the stored values. */
    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    String getOrCreateAccessToken();

    boolean isPersonalized();

    void saveEntry(String name, long timestamp);

    boolean isExpired();

    boolean isRegistered();

    long getExpiryTime();

    boolean isEnabled();

    boolean isLocked();

    void clearEntry(String name);

    String getServerUrl();

    String getInvitationCode();

    String getToken();

    String getSerial();

    void reset();

    boolean isValid();

    void setInvitationCode(String invitationCode);

    String getRegion();

    void setExpiryTime(long validityEnd);

    String getLocale();

    String getVersion();

    long getLastUpdate();

    /**
     * ClientStateCheck treats a null value here as invalid client state.
     */
    String getAccessToken();

    void setEnabled(boolean enabled);

    long getTimestamp(String key);

    String getAddress();

    String getModel();

    long getPropertiesChecksum();

    void setPropertiesChecksum(long checksum);

    void setLastPropertiesUpdate(String seosId, long timestamp);

}
