/*
 * Wraps a Job in a Callable that runs the job only when the JobRunner reports no active task.
 * Otherwise it returns RetryTask.emptyResult, so the caller can back off and retry.
 */
package app.lorvotor;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCallable implements Callable {

    // For debug
    private static final Logger LOG = LoggerFactory.getLogger(TaskCallable.class);

    private final JobRunner runner;
    private final Job task;

    public TaskCallable(JobRunner runner, Job task) {
        this.runner = runner;
        this.task = task;
    }

    public RetryTask.Result executeTask() {
        // Only execute the task when no other task is active
        if (!runner.isActive()) {
            LOG.debug("Task is allowed to execute: {}", task.getClass().getSimpleName());
            TaskCallback s = task.perform();
            // true marks that the job ran, and the result carries the callback returned by
            // perform.
            return new RetryTask.Result(true, s);
        } else {
            // Another task is active, so back off
            LOG.debug("TaskRunner is busy doing something else. Backing off...");
            return RetryTask.emptyResult;
        }
    }

    @Override
    public Object call() {
        return executeTask();
    }

}
