package app.lorvotor;

/**
 * Tells whether a network is available, and calls its listener when connectivity returns.
 */
public interface NetworkMonitor
{
    boolean isNetworkAvailable();

    void stop();

    void setListener(TimeoutCallback listener);
}
