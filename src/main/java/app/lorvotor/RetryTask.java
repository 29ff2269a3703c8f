/*
 * Runs a callable again and again on a scheduler, with growing delays, until it reports success or
 * passes the attempt limit. On success it completes the future and posts the result's callback. On
 * giving up it posts the last callback without completing the future.
 */
package app.lorvotor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryTask extends FutureTask<RetryTask.Result> {
    private static final Logger log = LoggerFactory.getLogger(RetryTask.class);

    public static final Result emptyResult = new Result(false, null);

    private final ScheduledExecutorService scheduler;
    private final Callable<Result> task;
    private final RetryPolicy policy;

    private int delayMillis;
    private int retryCount = 0;

    public RetryTask(ScheduledExecutorService scheduler, Callable<Result> task, RetryPolicy policy) {
        super(task);
        this.task = task;
        this.scheduler = scheduler;
        this.policy = policy;
        this.delayMillis = policy.getTimeout();
    }

    private void notifyListener(TaskCallback callback) {
        if (callback != null) {
            scheduler.execute(new TaskCallbackRunnable(callback));
        }
    }

    private void scheduleRetry() {
        scheduler.schedule(this, delayMillis, policy.getTimeUnit());
        // The delay is multiplied by getRetryCount after each scheduling: with a timeout of 1000
        // and a factor of 2 the waits are 1000, 2000 and 4000.
        delayMillis *= policy.getRetryCount();
    }

    @Override
    public void run() {
        // A thrown exception is logged and treated as this empty, unsuccessful result, so it is
        // retried like a plain failure and gives no callback.
        Result result = emptyResult;
        try {
            result = task.call();
        } catch (Exception exception) {
            log.warn("Exception while executing task.", exception);
        }
        if (!result.successful) {
            retryCount++;
            // With a limit of 3 the task runs up to four times, and the fourth failure makes
            // retryCount 4.
            if (retryCount > policy.getMaxAttempts()) {
                log.warn("Task did not complete after {} retries, giving up.", policy.getMaxAttempts());
                notifyListener(result.callback);
            } else {
                log.debug("Task was not successful, resubmitting (num retries: {})", retryCount);
                scheduleRetry();
            }
        } else {
            notifyListener(result.callback);
            set(result);
        }
    }

    public static class Result {
        public final boolean successful;
        public final TaskCallback callback;

        public Result(boolean successful, TaskCallback callback) {
            this.successful = successful;
            this.callback = callback;
        }
    }
}
