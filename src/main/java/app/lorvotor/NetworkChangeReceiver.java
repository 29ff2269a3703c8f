/*
 * Watches connectivity broadcasts between setListener and stop, and calls the listener's onTimeout
 * each time a broadcast arrives while an active network is both available and connected.
 */
package app.lorvotor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A NetworkMonitor that fires the listener's timeout once connectivity returns.
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements NetworkMonitor {

    private static final Logger log = LoggerFactory.getLogger(NetworkChangeReceiver.class);

    private final Context context;

    private TimeoutCallback listener;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    @Override
    public void stop() {
        log.debug("unregister");
        // Android throws IllegalArgumentException here if the receiver is not registered, for
        // example when stop runs twice.
        context.unregisterReceiver(this);
        listener = null;
    }

    @Override
    public void setListener(TimeoutCallback listener) {
        // A null listener throws at this log line, before anything is registered.
        log.debug("register: {}", listener.getClass().getSimpleName());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this, filter);
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This can fire once per broadcast, so the listener may be called several times while the
        // network stays up.
        if (listener != null && isNetworkAvailable()) {
            log.debug("Network became available");
            listener.onTimeout();
        }
    }
}
