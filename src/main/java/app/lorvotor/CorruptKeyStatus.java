/*
 * Analytics event that reports a corrupt encryption key and carries no details.
 */
package app.lorvotor;

public class CorruptKeyStatus extends AnalyticsEvent {

    public CorruptKeyStatus() {
        super(StatusReport.StatusEvent.CORRUPT_ENCRYPTION_KEY);
    }

}
