package com.torleza.gale.guests.design.app;

import android.app.Application;
import android.util.Log;

import app.lorvotor.LorvoTorProvider;
import app.lorvotor.NetworkChangeReceiver;
import app.lorvotor.PreferenceClientStorage;
import app.lorvotor.ProtocolTaskFactory;
import app.lorvotor.SecureElementProvider;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

/**
 * The app: it sets up the door-key library and runs its start-up synchronisation.
 */
public class GaleGuests extends Application implements MobileKeysCallback {
    private static final String TAG = GaleGuests.class.getName();

    /** Whether a second try can cure the error: a busy library or an unreachable server. */
    public static boolean shouldRetry(MobileKeysException e) {
        switch (e.getErrorCode()) {
            case SDK_BUSY:
            case SERVER_UNREACHABLE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiConfiguration configuration = new ApiConfiguration();
        MobileKeysApi.getInstance().initialize(this, configuration, new LorvoTorProvider(configuration,
                new SecureElementProvider(this).createConnection(), new PreferenceClientStorage(this),
                new NetworkChangeReceiver(this), new ProtocolTaskFactory(this)));
        try {
            MobileKeysApi.getInstance().getLorvoTor().applicationStartup(this);
        } catch (IllegalStateException e) {
            Log.e(TAG, "The library is not available", e);
        }
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        Log.d(TAG, "Application startup completed");
    }

    @Override
    public void handleLorvoTorTransactionFailed(MobileKeysException e) {
        Log.e(TAG, "Application startup failed: " + e.getErrorCode(), e);
    }
}
