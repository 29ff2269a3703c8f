package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * The result of a job that reports to a callback: completed, or failed with the job's error.
 */
public class TransactionCallbackHandler implements TaskCallback {
    private final MobileKeysCallback callback;
    private final ApiException error;

    public TransactionCallbackHandler(MobileKeysCallback callback) {
        this(callback, null);
    }

    public TransactionCallbackHandler(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void notifyCallback() {
        if (error == null) {
            callback.handleLorvoTorTransactionCompleted();
        } else {
            callback.handleLorvoTorTransactionFailed(
                    new MobileKeysException(error.getErrorCode(), error.getCause(), error.getErrorStatus()));
        }
    }

    /** True when the job succeeded, so that the jobs after it may run. */
    @Override
    public boolean isSuccessful() {
        return error == null;
    }
}
