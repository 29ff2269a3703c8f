package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class CdmStatus extends AnalyticsEvent {

    private static final String httpStatusKey = "HTTP status";

    private static final String statusKey = "Status";

    public CdmStatus(int status) {
        super(
            StatusReport.StatusEvent.SETUP_CDM,
            new AbstractMap.SimpleEntry<>(httpStatusKey, status),
            new AbstractMap.SimpleEntry<>(statusKey, 0)
        );
    }

    public CdmStatus(int status, InternalErrorCode statusCode) {
        super(
            StatusReport.StatusEvent.SETUP_CDM,
            new AbstractMap.SimpleEntry<>(httpStatusKey, status),
            new AbstractMap.SimpleEntry<>(statusKey, statusCode.name())
        );
    }
}
