package app.lorvotor;

import java.util.AbstractMap;

public class KeyCountEvent extends AnalyticsEvent {
    public static final String KEY_COUNT_LABEL = "Key count";


    public KeyCountEvent(int keyCount) {
        super(StatusReport.StatusEvent.STARTED,
                new AbstractMap.SimpleEntry<>(KEY_COUNT_LABEL, keyCount));
    }
}
