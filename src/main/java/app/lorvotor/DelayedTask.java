package app.lorvotor;

/**
 * Hands a payload to a callback on an executor once a delay has passed.
 */
public class DelayedTask<T> implements Runnable {
    private final TaskExecutor executor;
    private final Callback<T> callback;
    private final long delayMillis;
    private volatile boolean scheduled;
    private T payload;

    public DelayedTask(TaskExecutor executor, Callback<T> callback, long delayMillis) {
        this.executor = executor;
        this.callback = callback;
        this.delayMillis = delayMillis;
    }

    public DelayedTask(TaskExecutor executor, Callback<T> callback, long delayMillis, boolean oneShot) {
        this(executor, callback, delayMillis);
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
        executor.contains(this);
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
            scheduled = false;
            callback.accept(payload);
        }
    }
}
