/*
 * Holds at most one listener and calls it synchronously on fire. setListener replaces any earlier
 * listener, and fire does nothing while none is set.
 */
package app.lorvotor;

public class Trigger
{
    private Listener listener;

    public interface Listener
    {
        public void onTrigger();
    }

    public void fire()
    {
        if (listener != null)
        {
            listener.onTrigger();
        }
    }

    public void clearListener()
    {
        listener = null;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
