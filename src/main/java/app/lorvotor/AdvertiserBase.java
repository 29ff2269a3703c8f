/*
 * Drives BLE advertising through two reusable tasks run on a TaskExecutor. create and
 * restartAdvertising schedule the start task, which asks the subclass for permissions and then
 * calls startAdvertisingHardware. While permissions are missing, the start task reschedules itself
 * after getCacheTimeMs, or ten times that. stopAdvertising, also used by destroy, drops a waiting
 * start and queues the stop task, which clears the advertising flag. Subclasses supply the
 * support, permission and hardware checks, and the other public methods forward straight to
 * AdvertisingCallbacks.
 */
package app.lorvotor;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdvertiserBase {
    private static final Logger log = LoggerFactory.getLogger(AdvertiserBase.class);
    private final TaskExecutor scheduler;
    /**
     * The same instance is handed to every schedule call, so it is also the value cancelPending is
     * given to drop a waiting start, including a self-scheduled retry.
     */
    private final Runnable startTask = new StartTask();
    private final Runnable stopTask = new StopTask();
    private final Context context;
    private final AdvertisingSettings settings;
    private final AdvertisingCallbacks callbacks;
    /**
     * Written by the start and stop tasks and read through isAdvertising; volatile makes a write
     * from the executor thread visible to other threads.
     */
    private volatile boolean advertising = false;

    public AdvertiserBase(TaskExecutor scheduler, Context context, AdvertisingSettings settings, AdvertisingCallbacks callbacks) {
        this.scheduler = scheduler;
        this.context = context;
        this.settings = settings;
        this.callbacks = callbacks;
    }

    /**
     * This and the other callback forwarders change neither the advertising flag nor the
     * scheduler.
     */
    public void pauseAdvertising() {
        this.callbacks.onSuspended();
    }

    public void retryScheduled() {
        this.callbacks.onRetryScheduled();
    }

    public void stopAdvertising() {
        // Without this cancel, a start that is still waiting could run after the stop task and set
        // the flag back to true.
        this.scheduler.cancelPending(this.startTask);
        this.scheduler.enqueue(this.stopTask);
    }

    public void restartAdvertising() {
        this.scheduleStart(0L);
    }

    public abstract boolean checkAdvertisingSupported();

    public Context getAppContext() {
        return this.context;
    }

    public synchronized boolean isAdvertising() {
        return this.advertising;
    }

    public abstract boolean hasPermissions();

    public void resumeAdvertising() {
        this.callbacks.onResumed();
    }

    public void cancelAdvertising() {
        this.callbacks.onStartFailed();
    }

    public void scheduleStart(long delayMs) {
        this.scheduler.schedule(this.startTask, delayMs);
    }

    public void onDisconnected() {
        this.callbacks.onDestroyed();
    }

    public void destroy() {
        log.debug("Destroy");
        this.stopAdvertising();
    }

    public void create() {
        log.debug("Create");
        this.scheduleStart(0L);
    }

    public abstract boolean startAdvertisingHardware();

    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager)this.context.getSystemService("bluetooth");
    }

    public AdvertisingSettings getSettings() {
        return this.settings;
    }

    public void reportFailure() {
        this.callbacks.onStopped();
    }

    private final class StopTask implements Runnable {
        private StopTask() {
        }

        @Override
        public void run() {
            try {
                // An exception from this call is logged and does not prevent the flag from being
                // cleared below.
                AdvertiserBase.this.checkAdvertisingSupported();
            } catch (Exception e) {
                AdvertiserBase.log.error("Failed to stop BT LE advertising", e);
            }

            AdvertiserBase.this.advertising = false;
        }
    }

    private final class StartTask implements Runnable {
        private StartTask() {
        }

        @Override
        public void run() {
            if (AdvertiserBase.this.hasPermissions()) {
                AdvertiserBase.log.debug("BT LE advertising start");
                // A false return leaves the flag false and schedules no retry; only the permission
                // branch below retries.
                AdvertiserBase.this.advertising = AdvertiserBase.this.startAdvertisingHardware();
            } else {
                AdvertiserBase scheduler;
                long delayMs;
                // Missing permissions retry ten times slower than other start failures.
                if (!BleSupportHelper.hasBlePermission(AdvertiserBase.this.context)) {
                    AdvertiserBase.log.warn("Insufficient BT LE permissions, scheduling re-try!");
                    scheduler = AdvertiserBase.this;
                    // Example: with a cache time of 2000 the next attempt runs after 20000,
                    // against 2000 in the other branch.
                    delayMs = AdvertiserBase.this.getSettings().getCacheTimeMs() * 10L;
                } else {
                    AdvertiserBase.log.trace("Starting BT LE advertising failed, scheduling re-try!");
                    scheduler = AdvertiserBase.this;
                    // Reached when the subclass permission check fails although the BLE permission
                    // itself is granted. The task keeps rescheduling until hasPermissions passes
                    // or stopAdvertising cancels it.
                    delayMs = AdvertiserBase.this.getSettings().getCacheTimeMs();
                }

                scheduler.scheduleStart(delayMs);
            }

        }
    }
}
