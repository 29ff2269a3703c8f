package app.lorvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StorageAndAnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedDataDecryptsAndRefusesTampering() {
        byte[] data = "vault page".getBytes();
        FallbackKeyHandler handler = new FallbackKeyHandler(new AbstractCtsCipher() {
            @Override
            public void initKey() {
            }

            @Override
            public byte[] getKey() {
                return new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
            }
        });
        EncryptedBlob blob = handler.encrypt(data, null);
        assertFalse(new String(blob.getCiphertext()).contains("vault page"));
        assertArrayEquals(data, handler.decryptData(blob));

        byte[] key = new byte[16];
        byte[] iv = AeadStreamCrypto.randomBytes(16);
        byte[] sealed = AeadStreamCrypto.encrypt(data, key, iv);
        sealed[0] ^= 1;
        ApiException tampered = assertThrows(ApiException.class, () -> AeadStreamCrypto.decrypt(sealed, key, iv));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, tampered.getErrorCode());
    }

    @Test
    public void eventBusDeliversOnTheMainLooperToSubscribersOnly() {
        List<Object> received = new ArrayList<>();
        EventBus bus = EventBus.getInstance(context);
        EventBus.EventSubscriber subscriber = received::add;
        bus.register(subscriber, String.class);
        bus.post("first", String.class);
        bus.post(42, Integer.class);
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("first", received.get(0));

        bus.unregister(subscriber, String.class);
        bus.post("second", String.class);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
    }

    @Test
    public void trackerPassesOnOnlyTheEventsTheServerAllows() {
        FakeServer server = new FakeServer().answer(200, "{\"events\":[\"Key issued\"]}");
        EventThrottleLoader loader = new EventThrottleLoader(context, "app", server, "https://stats.test/statistics/") {
            @Override
            public void executeTask(AsyncTask<Void, Void, Void> task) {
                task.executeOnExecutor(Runnable::run);
            }
        };
        assertTrue(server.requests.get(0).startsWith("GET https://stats.test/statistics/event-names/"));
        assertTrue(loader.isEventEnabled(new KeyIssuedStatus()));
        assertFalse(loader.isEventEnabled(new UpdateAction()));

        // The tracker's own loader reads what the first one stored, and fetches nothing here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AnalyticsTracker tracker = new AnalyticsTracker(context, new PreferenceClientStorage(context),
                new NetworkChangeReceiver(context), "app");
        tracker.logEvent(new UpdateAction());
        tracker.logEvent(new KeyIssuedStatus());

        List<Map<String, Object>> tracked = MixpanelAPI.getInstance(context, "").getTrackedEvents();
        assertEquals(1, tracked.size());
        assertEquals("Key issued", tracked.get(0).get("event"));
    }

    @Test
    public void aPlainDeviceIsNotRooted() {
        assertFalse(RootDetector.isRooted(context));
    }
}
