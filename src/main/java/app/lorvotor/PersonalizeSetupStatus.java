/*
 * Analytics event for personalization setup that passes HTTP status, Status and Poll count entries
 * to the parent constructor as key-value pairs.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class PersonalizeSetupStatus extends AnalyticsEvent {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String POLL_COUNT_KEY = "Poll count";
    private static final String STATUS_KEY = "Status";

    /**
     * Success form, which records Status as the Integer 0.
     */
    public PersonalizeSetupStatus(int httpStatus, int pollCount) {
        super(
                StatusReport.StatusEvent.SETUP_PERSONALIZE,
                new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, Integer.valueOf(httpStatus)),
                new AbstractMap.SimpleEntry(STATUS_KEY, Integer.valueOf(0)),
                new AbstractMap.SimpleEntry(POLL_COUNT_KEY, Integer.valueOf(pollCount)));
    }

    /**
     * Error form, which records Status as the error code's enum name (a String), so the type of
     * that value depends on which constructor was used. A null intStatus throws
     * NullPointerException when name() is called.
     */
    public PersonalizeSetupStatus(int httpStatus, InternalErrorCode intStatus, int pollCount) {
        super(
                StatusReport.StatusEvent.SETUP_PERSONALIZE,
                new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, Integer.valueOf(httpStatus)),
                new AbstractMap.SimpleEntry(STATUS_KEY, intStatus.name()),
                new AbstractMap.SimpleEntry(POLL_COUNT_KEY, Integer.valueOf(pollCount)));
    }

}
