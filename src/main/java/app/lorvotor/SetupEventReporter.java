package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class SetupEventReporter {
    private final AnalyticsListener listener;
    private int pollCount = 0;
    private int akeCount = 0;


    public SetupEventReporter(AnalyticsListener listener) {
        this.listener = listener;
    }

    private InternalErrorCode defaultErrorCode(InternalErrorCode errorCode) {
        return (errorCode != null) ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
    }

    public void reportCommandResult(SetupCommand command, InternalErrorCode errorCode, int statusCode) {
        if (listener == null || command == null) return;
        errorCode = defaultErrorCode(errorCode);

        switch (command.getCommandType()) {
            case PERSONALIZE -> listener.logEvent(new PersonalizeSetupStatus(statusCode, errorCode, pollCount));
            case CDM -> listener.logEvent(new CdmStatus(statusCode, errorCode));
            case POLL -> pollCount++;
            case AKE -> listener.logEvent(new HttpStatusError(statusCode, ++akeCount, errorCode));
        }
    }

    public void reportException(ApiException exception) {
        if (listener == null) return;
        listener.logEvent(new PersonalizationFailure(exception));
    }

    public void reportErrorCode(int statusCode, InternalErrorCode errorCode) {
        if (listener == null) return;
        listener.logEvent(new SetupHttpStatusError(statusCode, defaultErrorCode(errorCode)));
    }

    public void reportCommand(SetupCommand command, int statusCode) {
        if (listener == null || command == null) return;

        switch (command.getCommandType()) {
            case PERSONALIZE -> listener.logEvent(new PersonalizeSetupStatus(statusCode, pollCount));
            case CDM -> listener.logEvent(new CdmStatus(statusCode));
            case POLL -> pollCount++;
            case AKE -> listener.logEvent(new HttpStatusError(statusCode, ++akeCount));
        }
    }

    public void reportEmpty() {
        if (listener == null) return;
        listener.logEvent(new EmptyStatus());
    }

    public void reportCount(int statusCode) {
        if (listener == null) return;
        listener.logEvent(new SetupHttpStatusError(statusCode));
    }

    public void reportEnvironment(String environment) {
        if (listener == null) return;
        listener.logEnvironment(environment);
    }
}
