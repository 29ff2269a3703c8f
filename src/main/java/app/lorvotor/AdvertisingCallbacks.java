/*
 * Receives the advertising lifecycle notifications that AdvertiserBase forwards one to one.
 */
package app.lorvotor;

public interface AdvertisingCallbacks {
    void onRetryScheduled();

    void onStartFailed();

    void onStopped();

    void onSuspended();

    void onResumed();

    void onDestroyed();
}
