package app.lorvotor;

/**
 * Settings that always report the state fixed at construction. connect does nothing.
 */
public class FixedBooleanSettings implements SessionState2{

    private final boolean enabled;

    public FixedBooleanSettings(boolean _enabled){
        this.enabled = _enabled;
    }

    @Override
    public boolean isConnected() {
        return enabled;
    }

    @Override
    public void connect() {
    }
}
