package app.lorvotor;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a job and hands its result to the executor that reports it.
 */
public class ExecutorTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ExecutorTask.class);

    private final Job job;
    private final Executor executor;
    private volatile boolean completed;

    public ExecutorTask(Job job, Executor executor) {
        this.job = job;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            executor.execute(new ActionRunnable(job.perform()));
        } catch (RuntimeException e) {
            LOG.error("Task {} failed", job.getClass().getSimpleName(), e);
        } finally {
            completed = true;
        }
    }

    public boolean isCompleted() {
        return completed;
    }
}
