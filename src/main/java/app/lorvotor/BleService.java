/*
 * Abstract base for a Bluetooth LE service that runs its start and stop work as two reusable
 * Runnable tasks on a shared TaskExecutor. onCreate schedules the start task with zero delay.
 * cancelTasks, called by onDestroy and destroyAll, drops a start task that is still queued and
 * enqueues the stop task; destroyAll then schedules the start task again, giving a stop-then-start
 * restart. The start task only calls isEnabled and ignores its result, and the stop task calls
 * onStart, so subclasses supply the real work through those abstract methods.
 */
package app.lorvotor;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleService {
    private static final Logger log = LoggerFactory.getLogger(BleService.class);
    private final TaskExecutor handler;
    private final Context context;
    private final SessionListener parent;
    private final ServiceConfig config;
    /**
     * The same instances are passed to schedule and cancelPending, so a cancel refers to the exact
     * task object queued earlier.
     */
    private final Runnable startTask = new StartTask();
    private final Runnable stopTask = new StopTask();

    public BleService(TaskExecutor handler, Context context, SessionListener parent, ServiceConfig config) {
        this.handler = handler;
        this.context = context;
        this.parent = parent;
        this.config = config;
    }

    public TaskExecutor getHandler() {
        return handler;
    }

    /**
     * Drops a pending start task, then enqueues the stop task.
     */
    public void cancelTasks() {
        this.handler.cancelPending(startTask);
        this.handler.enqueue(stopTask);
    }

    public BluetoothManager getBluetoothManager() {
        // The cast is needed because getSystemService returns Object; for BLUETOOTH_SERVICE
        // Android hands back a BluetoothManager.
        return (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public abstract boolean writeValue(String address, byte[] value);

    public Context getContext() {
        return this.context;
    }

    public void onCreate() {
        log.debug("Create");
        this.scheduleStart();
    }

    public abstract boolean isEnabled();

    public abstract void setActive(boolean active);

    public ServiceConfig getConfig() {
        return this.config;
    }

    public void scheduleStart() {
        this.handler.schedule(this.startTask, 0L);
    }

    public abstract boolean onStart();

    public void onDestroy() {
        log.debug("Destroy");
        this.cancelTasks();
    }

    public SessionListener getParent() {
        return this.parent;
    }

    public void destroyAll() {
        log.debug("Destroy");
        this.cancelTasks();
        // This runs after cancelTasks, so the cancelPending call there cannot drop this new start
        // request.
        this.scheduleStart();
    }

    /**
     * Opens the service through isEnabled.
     */
    private final class StartTask implements Runnable {
        private StartTask() {
        }

        @Override
        public void run() {
            BleService.this.isEnabled();
        }
    }

    /**
     * Closes the service through onStart.
     */
    private final class StopTask implements Runnable {
        private StopTask() {
        }

        @Override
        public void run() {
            BleService.this.onStart();
        }
    }
}
