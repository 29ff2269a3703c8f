package app.lorvotor;

import javacard.framework.TransactionException;

import lorvotor.RuntimeBase;

public class TransactionRuntime implements RuntimeBase {
    private static byte currentState;
    private static RuntimeSession session;
    private static byte transactionDepth;
    private static ArrayPool arrayPool;


    @Override
    public void setStoredByte(byte currentState) {
        TransactionRuntime.currentState = currentState;
    }

    @Override
    public synchronized void releaseLock() {
        if (transactionDepth == 0)
            TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
        transactionDepth = 0;
    }

    @Override
    public synchronized byte getLockState() {
        return transactionDepth;
    }

    @Override
    public void clearSession() {
        session.clearTransientState();
    }

    @Override
    public synchronized void resetLock() {
        transactionDepth = 0;
    }

    @Override
    public synchronized RuntimeSession getAppletRuntime() {
        if (session == null) session = new RuntimeSession();
        return session;
    }

    @Override
    public byte getStoredByte() {
        return currentState;
    }

    @Override
    public synchronized ArrayPool getContext() {
        if (arrayPool == null) arrayPool = new ArrayPool();
        return arrayPool;
    }

    @Override
    public synchronized void acquireLock() {
        if (transactionDepth != 0)
            TransactionException.throwIt(TransactionException.IN_PROGRESS);
        transactionDepth = 1;
    }
}
