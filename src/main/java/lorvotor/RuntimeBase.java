package lorvotor;

import app.lorvotor.ArrayPool;
import app.lorvotor.RuntimeSession;

/**
 * The state behind the Java Card runtime: its applets, its transient memory, the transaction and
 * the protocol of the current exchange.
 */
public interface RuntimeBase {
    RuntimeSession getAppletRuntime();

    ArrayPool getContext();

    void setStoredByte(byte value);

    byte getStoredByte();

    /** Begins a transaction. */
    void acquireLock();

    /** Commits the transaction. */
    void releaseLock();

    /** Aborts the transaction. */
    void resetLock();

    /** The transaction depth, 0 or 1. */
    byte getLockState();

    void clearSession();
}
