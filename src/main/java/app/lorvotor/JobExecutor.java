/*
 * Runs jobs on one scheduled thread named Background, so jobs run one at a time in submission
 * order. executeBlocking tracks its task as currentTask and refuses a new blocking job with an
 * SDK_BUSY ApiException while that task is unfinished. execute runs a job untracked, and
 * executeWithBackoff wraps it in a RetryTask that uses the default retry policy.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobExecutor implements JobRunner {
    private static final Logger log = LoggerFactory.getLogger(JobExecutor.class);

    private final Executor executor;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new BackgroundThreadFactory());

    /**
     * Set only by executeBlocking, so isActive does not see plain or backoff jobs.
     */
    private ExecutorTask currentTask;

    public JobExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized boolean isActive() {
        return (currentTask != null && !currentTask.isCompleted());
    }

    @Override
    public synchronized void executeBlocking(Job job) {
        log.debug("Executing blocking task: {}", job.getClass().getSimpleName());
        if (isActive()) {
            throw new ApiException(InternalErrorCode.SDK_BUSY);
        }

        currentTask = new ExecutorTask(job, executor);
        scheduler.execute(currentTask);
    }

    @Override
    public synchronized void execute(Job job) {
        log.debug("Executing task: {}", job.getClass().getSimpleName());
        scheduler.execute(new ExecutorTask(job, executor));
    }

    @Override
    public void executeWithBackoff(Job job) {
        log.debug("Scheduling backoff task: {}", job.getClass().getSimpleName());
        // The retry callable gets this executor; unlike the other two methods, this one is not
        // synchronized.
        scheduler.execute(new RetryTask(scheduler, new TaskCallable(this, job), RetryPolicy.defaults()));
    }

    public class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Background");
        }
    }
}
