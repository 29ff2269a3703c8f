/*
 * A job that, when performed, first resets the client storage, then has the analytics listener
 * send device information, and finally returns a transaction callback handler wrapping the
 * supplied callback.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallbackJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(CallbackJob.class);

    private final MobileKeysCallback callback;
    private final AnalyticsListener analyticsListener;
    private final ClientStorage clientStorage;

    public CallbackJob(MobileKeysCallback callback, AnalyticsListener analyticsListener, ClientStorage clientStorage) {
        this.callback = callback;
        this.analyticsListener = analyticsListener;
        this.clientStorage = clientStorage;
    }

    @Override
    public TaskCallback perform() {
        clientStorage.reset();
        analyticsListener.sendDeviceInfo();
        // Each perform call builds a new handler around the same callback.
        return new TransactionCallbackHandler(callback);
    }
}
