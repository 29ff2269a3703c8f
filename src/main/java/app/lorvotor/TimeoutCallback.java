/*
 * Callback with one method, onTimeout, for reporting that a timeout has expired.
 */
package app.lorvotor;

public interface TimeoutCallback {
    void onTimeout();
}
