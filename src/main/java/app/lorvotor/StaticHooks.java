package app.lorvotor;

/**
 * Holds the hooks that run before the vault's key handle is read or written; they are looked up
 * by hidden names.
 */
public final class StaticHooks {
    private StaticHooks() {
    }
}
