package app.lorvotor;

public class UpdateAction extends AnalyticsEvent {
    public UpdateAction() {
        super(StatusReport.StatusEvent.KEY_UPDATED);
    }
}
