package app.lorvotor;

/**
 * Adapts the callback's notifyCallback call to a Runnable so it can be queued on an executor.
 */
public class TaskCallbackRunnable implements Runnable {
    private final TaskCallback task;

    public TaskCallbackRunnable(TaskCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.notifyCallback();
    }
}
