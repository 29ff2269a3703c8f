package app.lorvotor;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a job, marks itself completed, then hands the job's result to the executor that reports it,
 * so that a call made from the result's callback finds no job running.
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
            TaskCallback result = job.perform();
            completed = true;
            executor.execute(new TaskCallbackRunnable(result));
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
