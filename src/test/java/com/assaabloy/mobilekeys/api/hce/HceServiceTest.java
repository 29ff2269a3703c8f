package com.assaabloy.mobilekeys.api.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;

import app.lorvotor.Environment;
import app.lorvotor.EventBus;
import app.lorvotor.EventLogger;
import app.lorvotor.FakeServer;
import app.lorvotor.FakeVault;
import app.lorvotor.LorvoTorImplTest;
import app.lorvotor.StatusReport;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<HceConnectionEvent> events = new ArrayList<>();

    private HceService service() {
        EventBus.getInstance(context).register(event -> events.add((HceConnectionEvent) event), HceConnectionEvent.class);
        return Robolectric.buildService(HceService.class).create().get();
    }

    @Test
    public void answersAReaderFromTheVaultAndReportsTheSession() {
        FakeVault vault = new FakeVault(42, Environment.DEMO);
        List<StatusReport> reported = new ArrayList<>();
        EventLogger analytics = new EventLogger() {
            @Override
            public void logEvent(StatusReport statusReport) {
                reported.add(statusReport);
            }
        };
        MobileKeysApi.getInstance().initialize(context, new ApiConfiguration(),
                () -> LorvoTorImplTest.library(context, vault, new FakeServer(), analytics));
        HceService service = service();

        byte[] select = HexUtils.toBytes("00A404000DA000000440000601000101020300");
        assertEquals("6F0F840DA00000044000060100010102039000", HexUtils.toHex(service.processCommandApdu(select, null)));
        assertEquals("01029000", HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes("80A6000000"), null)));
        assertEquals("6D00", HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes("80FF0000"), null)));
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        ShadowLooper.idleMainLooper();

        assertTrue(vault.sent.contains("00A404000AA000000440000601000100"));
        assertEquals(3, events.size());
        assertEquals(HceConnectionEvent.HceConnectionEventType.CONNECTION_OPENED, events.get(0).getEventType());
        assertEquals(HceConnectionEvent.HceConnectionInfoType.INFO_INS_NOT_SUPPORTED, events.get(1).getInfo());
        assertEquals(HceConnectionEvent.HceConnectionEventType.CONNECTION_CLOSED, events.get(2).getEventType());
        assertEquals(StatusReport.StatusEvent.UNLOCK, reported.get(reported.size() - 1).getStatus());
        assertEquals("NFC", reported.get(reported.size() - 1).getExtras().get("Opening mode"));
    }

    @Test
    public void withoutTheLibraryTheReaderGetsFileNotFound() {
        MobileKeysApi.getInstance().initialize(context, new ApiConfiguration(), null);
        HceService service = service();

        assertEquals("6A82", HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes("00A4040005A000000440"), null)));
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
    }
}
