/*
 * Runs a HandlerQueue on its own thread driven by an Android Looper. create starts the worker and
 * waits until the worker has assigned handler, so the returned executor can post at once. Quitting
 * posts a task that stops the looper after the messages queued before it.
 */
package app.lorvotor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A subclass of handler queue which executes the tasks on a separate thread
 */
public class LooperThread extends HandlerQueue {

    private static final Logger LOG = LoggerFactory.getLogger(LooperThread.class);
    private final Thread thread = new WorkerThread();
    private final Semaphore started;

    public LooperThread(final String name) {
        this.thread.setName(name);
        started = new Semaphore(0);
    }

    // Starts the thread and returns it behind the TaskExecutor interface
    public static final TaskExecutor create(final String name) {
        return new LooperThread(name).startThread();
    }

    /**
     * tryAcquire with no timeout returns at once, so this loop keeps polling until the worker has
     * set handler and released its permit.
     */
    private TaskExecutor startThread() {
        thread.start();

        // we must block until looper is started
        while (handler == null) {
            started.tryAcquire();
        }
        return this;
    }

    @Override
    public void onQuit() {
        // Posting the quit as a message lets tasks queued earlier still run first.
        handler.post(new QuitTask());
    }

    public boolean isRunning() {
        return thread.isAlive();
    }

    private class QuitTask implements Runnable {
        @Override
        public void run() {
            try {
                LOG.debug("Quit safely");
                handler.getLooper().quit();
            } catch (final Exception ignore) { }
        }
    }

    public class WorkerThread extends Thread {

        @Override
        public void run() {
            // prepare must come before new Handler(), which binds to the current thread's looper.
            Looper.prepare();

            handler = new Handler();
            started.release();

            Looper.loop();
        }
    }

}
