/*
 * Runs a fixed list of jobs one after another as a single job and stops at the first one that
 * reports failure.
 */
package app.lorvotor;

import java.util.List;

public class CombinedTask implements Job
{
    private final List<Job> tasks;

    public CombinedTask(List<Job> tasks)
    {
        // An empty list is rejected so perform has at least one result to return instead of its
        // initial null.
        if (tasks.isEmpty())
        {
            throw new IllegalStateException("Combined task bust have at least one sub-task");
        }

        this.tasks = tasks;
    }

    @Override
    public TaskCallback perform()
    {
        // Example: for jobs A (succeeds), B (fails) and C, C never runs and B's callback is
        // returned; if all succeed, the last job's callback is returned.
        TaskCallback state = null;
        for (Job task : tasks)
        {
            state = task.perform();

            if (!state.isSuccessful())
            {
                break;
            }
        }

        return state;

    }
}
