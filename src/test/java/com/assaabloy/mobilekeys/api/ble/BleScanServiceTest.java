package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import app.lorvotor.AnalyticsListener;
import app.lorvotor.Environment;
import app.lorvotor.EventBus;
import app.lorvotor.EventLogger;
import app.lorvotor.FakeServer;
import app.lorvotor.FakeVault;
import app.lorvotor.LorvoTorImpl;
import app.lorvotor.LorvoTorImplTest;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest {
    static final UUID SERVICE = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");
    static final String READER_ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The library as the app sets it up, on a test vault past the pinned client, with one reader service. */
    static void setUpLibrary(Context context, AnalyticsListener analytics) {
        ScanConfiguration scanConfiguration = new ScanConfiguration.Builder()
                .addLockServiceCode(1, new UuidPair(SERVICE, CHARACTERISTIC))
                .build();
        LorvoTorImpl library = LorvoTorImplTest.library(context, new FakeVault(42, Environment.DEMO), new FakeServer(), analytics);
        MobileKeysApi.getInstance().initialize(context, new ApiConfiguration(scanConfiguration), () -> library);
    }

    /** Advertising data: flags, the reader service's 128-bit UUID and a name. */
    static byte[] advertisement(UUID service, String name) {
        StringBuilder uuid = new StringBuilder(service.toString().replace("-", ""));
        StringBuilder littleEndian = new StringBuilder();
        for (int i = uuid.length() - 2; i >= 0; i -= 2) {
            littleEndian.append(uuid, i, i + 2);
        }
        return HexUtils.toBytes("020106" + "1107" + littleEndian + String.format("%02X09", name.length() + 1)
                + HexUtils.toHex(name.getBytes()));
    }

    static ScanCallback awaitScan(BluetoothAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Set<ScanCallback> callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
            if (!callbacks.isEmpty()) {
                return callbacks.iterator().next();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("scanning did not start");
    }

    static void report(ScanCallback callback, BluetoothAdapter adapter, String address, String name) {
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(advertisement(SERVICE, name)), -60, SystemClock.elapsedRealtimeNanos()));
    }

    @Test
    public void theServiceFindsReadersAndTheControllerListsThoseStillSeen() throws Exception {
        setUpLibrary(context, new EventLogger());
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<ReaderVisibilityEvent> visible = new ArrayList<>();
        List<ScanStateEvent> scanning = new ArrayList<>();
        EventBus.getInstance(context).register(event -> visible.add((ReaderVisibilityEvent) event), ReaderVisibilityEvent.class);
        EventBus.getInstance(context).register(event -> scanning.add((ScanStateEvent) event), ScanStateEvent.class);

        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class).create();
        ScanCallback callback = awaitScan(adapter);
        report(callback, adapter, READER_ADDRESS, "Door");
        long lastSeen = SystemClock.elapsedRealtime();

        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        for (int i = 0; i < 500 && visible.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(scanning.get(0).isScanning());
        assertEquals(ReaderVisibilityEvent.Visibility.APPEARED, visible.get(0).getVisibility());
        assertEquals(READER_ADDRESS, visible.get(0).getReader().address());
        assertEquals("Door", visible.get(0).getReader().getName());
        assertEquals(1, controller.countReaders());
        assertEquals(READER_ADDRESS, controller.listReaders().get(0).address());

        // The door is seen no more, the gate still is: the door leaves after the scan timeout.
        String gate = "66:77:88:99:AA:BB";
        List<ReaderVisibilityEvent> gone = new ArrayList<>();
        for (int i = 0; i < 300 && gone.isEmpty(); i++) {
            report(callback, adapter, gate, "Gate");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            visible.stream().filter(e -> e.getVisibility() == ReaderVisibilityEvent.Visibility.DISAPPEARED).forEach(gone::add);
        }
        assertEquals(1, gone.size());
        assertEquals(READER_ADDRESS, gone.get(0).getReader().address());
        assertTrue(SystemClock.elapsedRealtime() - lastSeen >= 10_000);
        assertEquals(1, controller.countReaders());
        assertEquals(gate, controller.listReaders().get(0).address());
        service.destroy();
    }
}
