package app.lorvotor;

/**
 * The event of a completed personalisation, with nothing more to tell.
 */
public class EmptyStatus extends ApiError {
    public EmptyStatus() {
        super(StatusReport.StatusEvent.PERSONALIZATION);
    }
}
