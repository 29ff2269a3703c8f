/*
 * Caches the endpoint info and key list from LorvoTorImpl and tells registered MobileKeysListener
 * objects when either changes. The getters load lazily on first use. onSecureElementChange reloads
 * both, compares them with the cached values and posts one callback on callbackExecutor, with bit
 * 1 for the endpoint and bit 2 for the keys. Cache reads and refreshes share the object lock,
 * while the listener set has its own lock, held during add, remove and each notification pass.
 * Shared preference changes to a key ending in lastSyncTime update the cached endpoint's sync time
 * in place.
 */
package app.lorvotor;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedLorvoTor
    extends LorvoTorImpl
    implements SharedPreferences.OnSharedPreferenceChangeListener, SecureElementListener {

    private static final Logger logger = LoggerFactory.getLogger(CachedLorvoTor.class);

    private final Set<MobileKeysListener> listeners = new HashSet<>();
    private final ClientStorage clientStorage;
    /**
     * Null means either not loaded yet or a failed refresh; listLorvoTor reloads it on the next
     * call.
     */
    private List<MobileKey> cachedKeys;

    private EndpointInfo cachedEndpointInfo;
    private final Executor callbackExecutor;

    public CachedLorvoTor(
            SeosSecureElement secureElement,
            JobRunner jobRunner,
            ApiConfiguration apiConfig,
            Queue<ServiceKey> pendingTasks,
            AnalyticsListener analyticsListener,
            ClientStorage clientStorage,
            NetworkMonitor networkMonitor,
            KeyListBuilder keyListBuilder,
            KeyLister keyLister,
            EndpointInfoLoader endpointInfoLoader,
            java.util.concurrent.Executor callbackExecutor) {
        super(secureElement, jobRunner, apiConfig, pendingTasks, analyticsListener, clientStorage, networkMonitor,
                keyListBuilder, keyLister, endpointInfoLoader, new ServiceFilters());
        this.clientStorage = clientStorage;
        this.callbackExecutor = callbackExecutor;
    }


    /**
     * Returns true only when the fresh list differs from the previous one. On failure the cache is
     * cleared so the next listLorvoTor call reloads it.
     */
    private boolean refreshKeys() {
        // previous may be null on the first refresh; equals(null) is then false, so a first
        // successful load counts as a change.
        List<MobileKey> previous = cachedKeys;

        try {
            cachedKeys = super.listLorvoTor();
            return !cachedKeys.equals(previous);
        } catch (Exception e) {
            logger.warn("Failed to update cached keys");
            cachedKeys = null;
            return false;
        }
    }

    /**
     * Runs on callbackExecutor, so listeners are called off the caller's thread. The listeners
     * lock is held for the whole loop, so addListener and removeListener wait until every listener
     * has been called.
     */
    private void notifyListeners(final int changeflags) {
        class ListenerNotifier implements Runnable {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (MobileKeysListener listener : listeners) {
                        listener.onLorvoTorChanged(changeflags);
                    }
                }
            }
        };

        callbackExecutor.execute(new ListenerNotifier());
    }

    private boolean refreshEndpointInfo() {
        EndpointInfo previous = cachedEndpointInfo;

        try {
            cachedEndpointInfo = super.getEndpointInfo();
            // A null result is never reported as a change, while a failure clears the cache so
            // that getEndpointInfo loads it again.
            boolean hasChanged = cachedEndpointInfo != null && !cachedEndpointInfo.equals(previous);
            return hasChanged;
        } catch (Exception e) {
            logger.warn("Failed to update cache endpoint");
            cachedEndpointInfo  = null;
            return false;
        }
    }

    @Override public void addListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        // If the load throws, the field stays null and the exception reaches the caller.
        if(cachedEndpointInfo == null)
            cachedEndpointInfo = super.getEndpointInfo();

        return cachedEndpointInfo;
    }

    @Override
    public synchronized List<MobileKey> listLorvoTor() throws MobileKeysException {
        if(cachedKeys == null)
            cachedKeys = super.listLorvoTor();
        return cachedKeys;
    }

    @Override
    public synchronized void onSecureElementChange() {
        // The endpoint is refreshed before the keys; if both change, the flags are 1 | 2 = 3 and
        // only a single notification is sent.
        int changeflags = 0;
        try {
            boolean endpoint = refreshEndpointInfo();
            if (endpoint) {
                changeflags |= 1;
            }
            boolean keys = refreshKeys();
            if (keys) {
                changeflags |= 2;
            }
        } catch (Exception e) {
            logger.warn("Unable to update cache", e);
        } finally {
            if (changeflags != 0) {
            notifyListeners(changeflags);
            }
        }
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Entries whose seos id is "0" are left alone; otherwise the timestamp is read from
        // clientStorage for the cached seos id.
        if(key.endsWith("lastSyncTime") && cachedEndpointInfo != null && !"0".equals(cachedEndpointInfo.getSeosId()))
            cachedEndpointInfo.setLastSyncTime(clientStorage.getTimestamp(cachedEndpointInfo.getSeosId()));
    }

    @Override public void removeListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
