/*
 * Lists the queueing, scheduling and shutdown operations a task runner exposes, each reporting
 * success as a boolean.
 */
package app.lorvotor;

/**
 * Minimal interface for task executors to be used with mobile keys
 */
public interface TaskExecutor {

    public boolean enqueue(final Runnable task);

    public boolean enqueueFront(final Runnable task);

    public boolean isOnHandlerThread();

    public boolean shutdown();

    public boolean enqueueWithDelay(final Runnable task, final long delay);

    public boolean post(final Runnable task);

    public boolean quit(final Runnable task);

    public boolean schedule(final Runnable task, long delay);

    public boolean cancelPending(Runnable handlerTask);

    /**
     * GattEventDispatcher submits every GATT callback through this method.
     */
    public boolean submitNow(final Runnable handlerTask);

    public boolean isShutdown();
}
