package app.lorvotor;

/**
 * Holds the hook that the file-system applet runs before it loads the vault's pages; the hook is
 * looked up by a hidden name.
 */
public final class ReflectionTarget {
    private ReflectionTarget() {
    }
}
