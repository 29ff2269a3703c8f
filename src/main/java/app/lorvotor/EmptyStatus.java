package app.lorvotor;

/**
 * The event of a completed personalisation, with nothing more to tell.
 */
public class EmptyStatus extends AnalyticsEvent {
    public EmptyStatus() {
        super(StatusReport.StatusEvent.PERSONALIZATION);
    }
}
