package app.lorvotor;

/**
 * A result fixed at construction, with no callback to notify: notifyCallback does nothing.
 */
public class FixedTaskCallback implements TaskCallback{

    private final boolean enabled;

    public FixedTaskCallback(boolean enabled){
        this.enabled = enabled;
    }

    @Override
    public boolean isSuccessful() {
        return enabled;
    }

    @Override
    public void notifyCallback() {
    }
}
