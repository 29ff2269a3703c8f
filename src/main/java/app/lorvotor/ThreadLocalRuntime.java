/*
 * Gives every thread its own Java Card–style runtime state: an ArrayPool context, a
 * RuntimeSession, a lock flag and one stored byte. Each value comes from a ThreadLocal subclass
 * whose initialValue creates a new object or zero the first time a thread reads it. acquireLock
 * and releaseLock must alternate on the same thread, since each throws a TransactionException when
 * the flag is not in the state it expects. resetLock clears the flag whatever its state.
 * clearSession clears the current thread's session and then drops it, so the next getAppletRuntime
 * call on that thread builds a fresh RuntimeSession.
 */
package app.lorvotor;

import javacard.framework.TransactionException;

import lorvotor.RuntimeBase;

public class ThreadLocalRuntime implements RuntimeBase {

    /**
     * The raw ThreadLocal subclasses are assigned to typed fields, so the value types rest on each
     * initialValue returning the matching type.
     */
    private ThreadLocal<ArrayPool> contextHolder = new ContextHolder();
    private ThreadLocal<RuntimeSession> sessionHolder = new SessionHolder();
    private ThreadLocal<Byte> lockFlag = new LockFlagHolder();
    private ThreadLocal<Byte> storedByte = new ByteHolder();

    @Override
    public void setStoredByte(byte oid) {
        storedByte.set(oid);
    }

    @Override
    public void releaseLock() {
        if (lockFlag.get() == 0) {
            TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
        } else {
            lockFlag.set((byte) 0x00);
        }
    }

    @Override
    public byte getLockState() {
        return lockFlag.get();
    }

    @Override
    public void clearSession() {
        // The session's transient state is cleared before removal, and get() first creates a
        // session if the thread had none.
        sessionHolder.get().clearTransientState();
        sessionHolder.remove();
    }

    @Override
    public void resetLock() {
        lockFlag.set((byte) 0x00);
    }

    @Override
    public RuntimeSession getAppletRuntime() {
        return sessionHolder.get();
    }

    @Override
    public byte getStoredByte() {
        return storedByte.get();
    }

    @Override
    public ArrayPool getContext() {
        return contextHolder.get();
    }

    @Override
    public void acquireLock() {
        // Moves the flag from 0 to 1; a second acquire before a release throws IN_PROGRESS.
        if (lockFlag.get() == 0) {
            lockFlag.set((byte) 0x01);
        } else {
            TransactionException.throwIt(TransactionException.IN_PROGRESS);
        }
    }

    /**
     * Non-static inner holder class; each instance needs an enclosing ThreadLocalRuntime, and
     * these inner holder classes exist only to supply initial values.
     */
    public class ContextHolder extends ThreadLocal {
        public ArrayPool createContext() {
            return new ArrayPool();
        }

        @Override
        public Object initialValue() {
            return createContext();
        }
    }

    public class SessionHolder extends ThreadLocal {
        public RuntimeSession createSession() {
            return new RuntimeSession();
        }

        @Override
        public Object initialValue() {
            return createSession();
        }
    }

    public class LockFlagHolder extends ThreadLocal {
        public Byte createLockFlag() {
            return (byte) 0x00;
        }

        @Override
        public Object initialValue() {
            return createLockFlag();
        }
    }

    public class ByteHolder extends ThreadLocal {
        public Byte createByte() {
            return (byte) 0x00;
        }

        @Override
        public Object initialValue() {
            return createByte();
        }
    }
}
