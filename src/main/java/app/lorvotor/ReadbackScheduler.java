package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rate-limits extra readbacks to one per interval and defers them until the network monitor
 * reports the network is back.
 */
public class ReadbackScheduler implements MobileKeysCallback,
        TimeoutCallback {
    // For debug
    private static final Logger LOG = LoggerFactory.getLogger(ReadbackScheduler.class);

    // Minimum time between two extra readbacks
    private static final long MIN_READBACK_INTERVAL_MS = 5 * 1000;

    private final JobRunner executor;
    private final NetworkMonitor networkMonitor;
    private final SeosSecureElement secureElement;
    /**
     * Zero means no readback has run yet, so the first request is never throttled.
     */
    private long lastReadbackTime = 0;

    public ReadbackScheduler(JobRunner executor, NetworkMonitor networkMonitor,
                             SeosSecureElement secureElement) {
        this.executor = executor;
        this.networkMonitor = networkMonitor;
        this.secureElement = secureElement;
    }

    /**
     * Example: a readback at t=10000 blocks extra requests until t=15000.
     */
    private boolean isRecentlyScheduled() {
        return (now() - lastReadbackTime) < MIN_READBACK_INTERVAL_MS;
    }

    /**
     * Runs the readback now if the monitor is scanning, otherwise registers this object to be
     * called back through onTimeout.
     */
    private void scheduleReadback() {
        if (networkMonitor.isNetworkAvailable()) {
            executeReadback();
        } else {
            // If the network is not available at this point, we will keep monitoring it until we
            // detect reconnection and then perform the readback.
            LOG.debug("Network was not available during readback. Waiting for network...");
            networkMonitor.setListener(this);
        }
    }

    /**
     * The timestamp is set before notifying, so a job that fails or times out later still blocks
     * retries for the interval. Only a throw from notifyListeners itself resets it.
     */
    private void executeReadback() {
        try {
            // Do not attempt to update again if we fail or timeout
            lastReadbackTime = now();
            executor.executeWithBackoff(new ReadbackListener(secureElement, this));
        } catch (Exception e) {
            // Allow for a new attempt if we failed the execution
            lastReadbackTime = 0;
            LOG.error("Unexpected exception while executing readback task", e);
        }
    }

    /**
     * Schedules a readback unless one was already scheduled within the minimum interval.
     */
    public void scheduleExtraReadback() {
        if (!isRecentlyScheduled()) {
            LOG.debug("Scheduling extra readback");
            scheduleReadback();
        } else {
            LOG.debug("Extra readback already scheduled recently. Ignoring.");
        }
    }

    @Override
    public void onTimeout() {
        // The network has become available, so the readback task can run right away
        LOG.debug("Network became available. Performing readback.");
        // The monitor is stopped after the readback is queued, so it stops firing once the
        // deferred readback has run.
        executeReadback();
        networkMonitor.stop();
    }

    /**
     * Wall-clock time, so a system clock change can shorten or lengthen the throttle window.
     */
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Skips the interval check, but executeReadback still updates the timestamp that later extra
     * requests are checked against.
     */
    public void scheduleReadbackImmediately() {
        LOG.debug("Scheduling readback immediately");
        scheduleReadback();
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        LOG.debug("Readback completed");
    }

    @Override
    public void handleLorvoTorTransactionFailed(MobileKeysException e) {
        LOG.warn("Readback failed", e);
    }
}
