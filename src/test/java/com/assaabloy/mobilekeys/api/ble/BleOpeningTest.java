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
import app.lorvotor.ConnectionEvent;
import app.lorvotor.EventBus;
import app.lorvotor.EventLogger;
import app.lorvotor.StandInReader;
import app.lorvotor.StatusReport;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BleOpeningTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anOpeningRunsTheReadersApduAndReportsItsResult() throws Exception {
        byte[] command = HexUtils.toBytes("80A6000020" + "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF");
        StandInReader reader = new StandInReader(BleScanServiceTest.SERVICE, BleScanServiceTest.CHARACTERISTIC,
                Collections.singletonList(command), (byte) 1);
        List<ConnectionEvent> connections = open(reader, new EventLogger(), 2);

        assertEquals(Collections.singletonList("01029000"), hexOf(reader.getResponses()));
        assertEquals(ConnectionEvent.ConnectionState.CONNECTION_OPENED, connections.get(0).getState());
        assertEquals(ConnectionEvent.ConnectionState.CONNECTION_CLOSED, connections.get(1).getState());
        assertEquals(OpeningStatus.SUCCESS, connections.get(1).getResult().getStatus());
        assertEquals(BleScanServiceTest.READER_ADDRESS, connections.get(1).getReader().address());
    }

    /** The failure is reported with the state that the connection had reached, not the disconnect that follows it. */
    @Test
    public void aReaderWithoutTheServiceFailsWhileDiscovering() throws Exception {
        List<StatusReport> reported = new CopyOnWriteArrayList<>();
        EventLogger analytics = new EventLogger() {
            @Override
            public void logEvent(StatusReport statusReport) {
                reported.add(statusReport);
            }
        };
        StandInReader reader = new StandInReader(UUID.randomUUID(), BleScanServiceTest.CHARACTERISTIC,
                Collections.<byte[]>emptyList(), (byte) 1);
        List<ConnectionEvent> connections = open(reader, analytics, 2);
        for (int i = 0; i < 500 && reported.isEmpty(); i++) {
            Thread.sleep(10);
        }

        assertEquals(ConnectionEvent.ConnectionState.CONNECTION_FAILED, connections.get(1).getState());
        assertTrue(((String) reported.get(reported.size() - 1).getExtras().get("Report")).contains("Disconnected at DISCOVERING"));
    }

    /** Lists the stand-in reader through a scan, opens it, and waits for that many connection events. */
    private List<ConnectionEvent> open(StandInReader reader, AnalyticsListener analytics, int events) throws Exception {
        BleScanServiceTest.setUpLibrary(context, analytics);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        reader.placeAt(adapter.getRemoteDevice(BleScanServiceTest.READER_ADDRESS));
        List<ConnectionEvent> connections = new ArrayList<>();
        EventBus.getInstance(context).register(event -> connections.add((ConnectionEvent) event), ConnectionEvent.class);

        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class).create();
        ScanCallback scan = BleScanServiceTest.awaitScan(adapter);
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                adapter.getRemoteDevice(BleScanServiceTest.READER_ADDRESS),
                ScanRecord.parseFromBytes(BleScanServiceTest.advertisement(BleScanServiceTest.SERVICE, "Door")), -60,
                SystemClock.elapsedRealtimeNanos()));
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        for (int i = 0; i < 500 && controller.countReaders() == 0; i++) {
            Thread.sleep(10);
        }
        controller.openReader(controller.listReaders().get(0), OpeningType.PROXIMITY);
        for (int i = 0; i < 500 && connections.size() < events; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        service.destroy();
        return connections;
    }

    private static List<String> hexOf(List<byte[]> responses) {
        List<String> hex = new ArrayList<>();
        for (byte[] response : responses) {
            hex.add(HexUtils.toHex(response));
        }
        return hex;
    }
}
