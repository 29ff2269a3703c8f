package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class HttpStatusError extends AnalyticsEvent {

    private static final String STATUS_LABEL = "Status";
    private static final int OVERFLOW_LIMIT = 2;
    private static final String HTTP_STATUS_LABEL = "HTTP status";

    public HttpStatusError(int httpStatus, int step) {
        super(toSetupState(step),
                new AbstractMap.SimpleEntry<String, Number>(HTTP_STATUS_LABEL, httpStatus),
                new AbstractMap.SimpleEntry<>(STATUS_LABEL, 0)
        );
    }

    public HttpStatusError(int httpStatus, int step, InternalErrorCode statusLabel) {
        super(toSetupState(step),
                new AbstractMap.SimpleEntry<String, Number>(HTTP_STATUS_LABEL, httpStatus),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_LABEL, statusLabel.name())
        );
    }

    private static StatusReport.StatusEvent toSetupState(int step) {
        if(step > OVERFLOW_LIMIT) {
            return StatusReport.StatusEvent.SETUP_AKE_OVERFLOW;
        }
        return StatusReport.StatusEvent.fromName("SETUP_AKE_" + step);
    }
}
