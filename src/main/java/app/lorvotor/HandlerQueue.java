/*
 * Runs work on the thread behind an Android Handler, which the handler field must hold before any
 * call. Each posting method checks the killed flag first, so after quit or shutdown no new work is
 * accepted. Failures are caught and logged, and the method returns false instead of throwing.
 * enqueue, enqueueFront and schedule each combine cancelPending with one posting call.
 */
package app.lorvotor;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HandlerQueue implements TaskExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(HandlerQueue.class);
    public Handler handler;
    private boolean killed = false;

    @Override
    public boolean enqueue(Runnable runnable) {
        // The runnable's earlier pending copies are removed before it is posted, so it is never
        // queued twice. It goes to the back of the queue.
        boolean ret = cancelPending(runnable);
        // &= does not short-circuit, so the post still happens when the cancel returned false; the
        // result is true only if both steps succeeded.
        ret &= enqueueWithDelay(runnable, 0);
        return ret;
    }

    @Override
    public boolean enqueueFront(Runnable runnable) {
        boolean ret = cancelPending(runnable);
        ret &= submitNow(runnable);
        return ret;
    }

    @Override
    public boolean isOnHandlerThread() {
        // This check is not inside a try, so a failure here is thrown to the caller rather than
        // turned into false.
        return Thread.currentThread().equals(handler.getLooper().getThread());
    }

    @Override
    public boolean enqueueWithDelay(Runnable runnable, long delay) {
        try {
            if (!killed) {
                handler.postDelayed(runnable, delay);
                return true;
            } else {
                LOG.warn("Error thread has been killed unable to post new events");
            }
        } catch (Exception e) {
            LOG.warn("Unable to post runnable", e);
        }
        return false;
    }

    @Override
    public boolean quit(Runnable msg) {
        try {
            if (!killed) {
                // The flag is set before the queue is cleared, and
                // removeCallbacksAndMessages(null) drops every pending callback and message on the
                // handler.
                killed = true;
                handler.removeCallbacksAndMessages(null);
                // Posted straight on the handler because post would now refuse it with killed set;
                // it runs after the queue has been emptied.
                if (msg != null)
                    handler.post(msg);
                // A subclass hook that runs only on the first quit; later quit calls return false.
                onQuit();
                return true;
            }
        } catch (Exception e) {
            LOG.warn("Failed to quit", e);
        }
        return false;
    }

    @Override
    public boolean post(Runnable msg) {
        try {
            if (!killed) {
                handler.post(msg);
                return true;
            } else {
                LOG.warn("Error thread has been killed unable to post new events");
            }
        } catch (Exception e) {
            LOG.warn("Unable to post runnable", e);
        }
        return false;
    }

    @Override
    public boolean schedule(Runnable runnable, long delay) {
        boolean ret = cancelPending(runnable);
        ret &= enqueueWithDelay(runnable, delay);
        return ret;
    }

    public void onQuit() {
    }

    @Override
    public boolean cancelPending(Runnable runnable) {
        try {
            if (!killed) {
                handler.removeCallbacks(runnable);
                return true;
            }
        } catch (Exception e) {
            LOG.warn("Unable to removeCallbacks", e);
        }
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean submitNow(Runnable runnable) {
        try {
            if (!killed) {
                // On the handler thread the runnable runs inside this call, ahead of queued work;
                // from another thread it is placed first in the queue and runs later.
                if (isOnHandlerThread()) {
                    runnable.run();
                } else {
                    handler.postAtFrontOfQueue(runnable);
                }
                return true;
            } else {
                LOG.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOG.warn("Unable to post runnable", e);
        }
        return false;
    }

    @Override
    public boolean shutdown() {
        // The same as quit with no final message.
        return quit(null);
    }

    @Override
    public boolean isShutdown() {
        return killed;
    }

}
