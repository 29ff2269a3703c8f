package app.lorvotor;

import javacard.framework.TransactionException;

public class TransactionRuntime implements RuntimeBase {
    private static byte currentState;
    private static TransactionCache cache;
    private static byte transactionDepth;
    private static RuntimeHelper runtimeHelper;


    @Override
    public void setCurrentState(byte currentState) {
        TransactionRuntime.currentState = currentState;
    }

    @Override
    public synchronized void beginTransaction() {
        if (transactionDepth == 0)
            TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
        transactionDepth = 0;
    }

    @Override
    public synchronized byte getTransactionDepth() {
        return transactionDepth;
    }

    @Override
    public void resetCache() {
        cache.clearEntries();
    }

    @Override
    public synchronized void resetTransaction() {
        transactionDepth = 0;
    }

    @Override
    public synchronized TransactionCache getCache() {
        if (cache == null) cache = new TransactionCache();
        return cache;
    }

    @Override
    public byte getCurrentState() {
        return currentState;
    }

    @Override
    public synchronized RuntimeHelper getRuntimeHelper() {
        if (runtimeHelper == null) runtimeHelper = new RuntimeHelper();
        return runtimeHelper;
    }

    @Override
    public synchronized void endTransaction() {
        if (transactionDepth != 0)
            TransactionException.throwIt(TransactionException.IN_PROGRESS);
        transactionDepth = 1;
    }
}
