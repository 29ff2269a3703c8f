package app.lorvotor;

/**
 * Scanner whose progress can be queried and halted, reporting timeouts to a listener.
 */
public interface Scanner
{
    boolean isScanning();

    void stop();

    void setListener(TimeoutCallback listener);
}
