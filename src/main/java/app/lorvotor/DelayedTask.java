package app.lorvotor;

/**
 * Hands a payload to a callback on an executor once a delay has passed, and again every delay
 * until it is cancelled, unless it is one-shot.
 */
public class DelayedTask<T> implements Runnable {
    private final TaskExecutor executor;
    private final Callback<T> callback;
    private final long delayMillis;
    private final boolean oneShot;
    private volatile boolean scheduled;
    private T payload;

    public DelayedTask(TaskExecutor executor, Callback<T> callback, long delayMillis) {
        this(executor, callback, delayMillis, false);
    }

    public DelayedTask(TaskExecutor executor, Callback<T> callback, long delayMillis, boolean oneShot) {
        this.executor = executor;
        this.callback = callback;
        this.delayMillis = delayMillis;
        this.oneShot = oneShot;
    }

    /** (Re)starts the delay; a pending run is replaced. */
    public void schedule() {
        scheduleWithCallback(null);
    }

    public void scheduleWithCallback(T payload) {
        this.payload = payload;
        scheduled = true;
        executor.schedule(this, delayMillis);
    }

    public void cancel() {
        scheduled = false;
        executor.cancelPending(this);
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    @Override
    public void run() {
        if (scheduled) {
            // Armed again before the callback runs, so that the callback may still cancel it.
            if (oneShot) {
                scheduled = false;
            } else {
                executor.schedule(this, delayMillis);
            }
            callback.accept(payload);
        }
    }
}
