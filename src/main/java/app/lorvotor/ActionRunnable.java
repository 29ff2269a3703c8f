package app.lorvotor;

/**
 * Adapts the task's connect call to a Runnable so it can be queued on an executor.
 */
public class ActionRunnable implements Runnable {
    private final SessionState2 task;

    public ActionRunnable(SessionState2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.connect();
    }
}
