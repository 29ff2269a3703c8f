/*
 * Reports one analytics counter, labelled Key count, with the fixed value -1 under the KEY_REVOKED
 * status event.
 */
package app.lorvotor;

import java.util.Collections;
import java.util.Map;

public class KeyCountStatus extends AnalyticsEvent {
    public final static String KEY_COUNT_LABEL = "Key count";

    private final Map<String, ? extends Number> keyCount;

    public KeyCountStatus() {
        super(StatusReport.StatusEvent.KEY_REVOKED);
        this.keyCount = createKeyCount();
    }

    private Map<String, ? extends Number> createKeyCount() {
        // singletonMap is immutable, so every getCounters call returns the same unmodifiable map.
        return Collections.singletonMap(KEY_COUNT_LABEL, -1);
    }

    @Override
    public Map<String, ? extends Number> getCounters() {
        return keyCount;
    }
}
