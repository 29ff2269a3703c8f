package app.lorvotor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: its status, its extra properties and, where a subclass counts something,
 * its counters.
 */
public class AnalyticsEvent implements StatusReport {
    private final StatusEvent status;
    private final Map<String, Object> extras = new HashMap<>();

    @SafeVarargs
    public AnalyticsEvent(StatusEvent status, Map.Entry<String, ?>... extras) {
        this.status = status;
        for (Map.Entry<String, ?> extra : extras) {
            this.extras.put(extra.getKey(), extra.getValue());
        }
    }

    @Override
    public Map<String, ? extends Number> getCounters() {
        return Collections.emptyMap();
    }

    /** The extras, which the receiver may add to. */
    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public StatusEvent getStatus() {
        return status;
    }
}
