/*
 * Builds a SETUP_INIT analytics event carrying two entries: the HTTP status code under "HTTP
 * status" and an internal error under "Status".
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupHttpStatusError extends AnalyticsEvent {

    private static final String httpStatusKey = "HTTP status";
    private static final String statusKey = "Status";

    public SetupHttpStatusError(int statusCode) {
        // Without an error code the "Status" entry holds the integer 0, while the other
        // constructor stores the error code's enum name as a string.
        super(StatusReport.StatusEvent.SETUP_INIT, new AbstractMap.SimpleEntry<>(httpStatusKey, statusCode),
            new AbstractMap.SimpleEntry<>(statusKey, 0));
    }

    public SetupHttpStatusError(int statusCode, InternalErrorCode errorCode) {
        super(StatusReport.StatusEvent.SETUP_INIT, new AbstractMap.SimpleEntry<>(httpStatusKey, statusCode),
            new AbstractMap.SimpleEntry<>(statusKey, errorCode.name()));
    }

}
