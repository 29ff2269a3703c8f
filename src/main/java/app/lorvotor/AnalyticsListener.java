package app.lorvotor;

/**
 * Visitor-style callbacks for a status report, its events, entries and text.
 */
public interface AnalyticsListener {

    void logEvent(StatusReport statusReport);

    void logTimerStart(StatusReport.StatusEvent statusEvent);

    void logStartup(String entryName, int entrySize);

    void logEmpty();

    void logEnvironment(String content);
}
