package app.lorvotor;

/**
 * Receives the library's analytics: status reports, event timers, start-up entries, device
 * info and the environment.
 */
public interface AnalyticsListener {

    void logEvent(StatusReport statusReport);

    void logTimerStart(StatusReport.StatusEvent statusEvent);

    void logStartup(String entryName, int entrySize);

    void sendDeviceInfo();

    void logEnvironment(String content);
}
