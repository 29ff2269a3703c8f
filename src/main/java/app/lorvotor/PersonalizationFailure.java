/*
 * Builds an analytics event for a failed personalization. It carries the cause's stack trace under
 * Details and its error code name under Status, and reports a counter of one per event. A null
 * cause yields empty strings for both entries.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class PersonalizationFailure extends AnalyticsEvent {
    private static final String PERSONALIZATION_COUNT_KEY = "Personalization failed count";
    private static final String STATUS_KEY = "Status";
    private static final String DETAILS_KEY = "Details";

    public PersonalizationFailure(ApiException cause) {
        super(StatusReport.StatusEvent.PERSONALIZATION_FAILED,
                new AbstractMap.SimpleEntry<String, Object>(DETAILS_KEY, stackTraceOf(cause)),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, cause != null ? cause.getErrorCode().name() : ""));
    }

    /**
     * Returning an empty string for null lets the constructor accept a null cause without failing.
     */
    private static String stackTraceOf(Exception e) {
        if (e == null) return "";
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    @Override
    public Map<String, ? extends Number> getCounters() {
        // Each event reports a fixed count of exactly one failure.
        return Collections.singletonMap(PERSONALIZATION_COUNT_KEY, 1);
    }
}
