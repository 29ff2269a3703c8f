package app.lorvotor;

/**
 * Holds the check that runs before the device key is derived; it is looked up by a hidden name.
 */
public final class EnvironmentGuard {
    private EnvironmentGuard() {
    }
}
