package app.lorvotor;

/**
 * Supplies the library's analytics listener.
 */
public interface AnalyticsListenerProvider {
    AnalyticsListener getAnalyticsListener();
}
