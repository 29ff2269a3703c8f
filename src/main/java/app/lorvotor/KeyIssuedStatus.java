/*
 * Analytics event for a key issue whose counters always hold a single entry, "Key count" mapped to
 * 1.
 */
package app.lorvotor;

import java.util.Collections;
import java.util.Map;

public class KeyIssuedStatus extends AnalyticsEvent {

    public static final String KEY_COUNT_KEY = "Key count";

    /**
     * Built once per instance and returned as is by every getCounters call. The singleton map
     * cannot be modified.
     */
    private final Map<String, ? extends Number> details = createDetails();

    public KeyIssuedStatus() {
        super(StatusReport.StatusEvent.KEY_ISSUED);
    }

    private Map<String, ? extends Number> createDetails() {
        return Collections.singletonMap(KEY_COUNT_KEY, 1);
    }

    @Override
    public Map<String, ? extends Number> getCounters() {
        return details;
    }

}
