package app.lorvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;



import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorvoTorImplTest {
    private static final String DEMO_CODE = "1ABC-DEFG-HJKL-MNPQ";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClientStorage storage = new PreferenceClientStorage(context);

    /**
     * The library as LorvoTorProvider builds it, on a test vault and server instead of the pinned
     * client, and so without CachedLorvoTor, whose constructor builds that client.
     */
    public static LorvoTorImpl library(Context context, FakeVault vault, HttpRequester server) {
        return library(context, vault, server, new EventLogger());
    }

    public static LorvoTorImpl library(Context context, FakeVault vault, HttpRequester server, AnalyticsListener analytics) {
        SeosSecureElement secureElement = new SeosSecureElement(vault);
        ClientStorage storage = new PreferenceClientStorage(context);
        return new LorvoTorImpl(secureElement, new JobExecutor(new MainThreadExecutor()),
                new ApiConfiguration(), new ArrayBlockingQueue<>(1), analytics, storage,
                new NetworkChangeReceiver(context), new ProtocolTaskFactory(context), new KeyLister(secureElement),
                new EndpointInfoLoader(secureElement, storage), server);
    }

    private LorvoTorImpl library(FakeVault vault, FakeServer server) {
        return library(context, vault, server);
    }

    @Test
    public void setupRefusesBadCodesAndCodesOfAnotherEnvironment() throws Exception {
        FakeServer server = new FakeServer();
        JobSystemTest.Recorder badFormat = new JobSystemTest.Recorder();
        library(new FakeVault(0, Environment.NONE), server).endpointSetup(badFormat, "not a code");
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, badFormat.failure.getErrorCode());

        JobSystemTest.Recorder noEnvironment = new JobSystemTest.Recorder();
        library(new FakeVault(0, Environment.NONE), server).endpointSetup(noEnvironment, "4ABC-DEFG-HJKL-MNPQ");
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, noEnvironment.failure.getErrorCode());

        JobSystemTest.Recorder otherEnvironment = new JobSystemTest.Recorder();
        library(new FakeVault(42, Environment.TEST), server).endpointSetup(otherEnvironment, DEMO_CODE);
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, otherEnvironment.failure.getErrorCode());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void setupRunsTheServersPollAndKeyExchangeCommands() throws Exception {
        FakeVault vault = new FakeVault(0, Environment.NONE);
        FakeServer server = new FakeServer()
                .answer(200, "{\"commandType\":\"POLL\",\"commandId\":\"1\",\"pollIntervalMillis\":1}")
                .answer(200, "{\"commandType\":\"AKE\",\"commandId\":\"2\",\"commands\":[\"80A6000000\"],\"keepSession\":false}")
                .answer(204, "");
        JobSystemTest.Recorder recorder = new JobSystemTest.Recorder();

        library(vault, server).endpointSetup(recorder, DEMO_CODE);
        recorder.await();

        assertTrue(recorder.completed);
        String base = Environment.DEMO.getUrl() + "v1/invitation/" + DEMO_CODE + "/setup";
        String token = storage.getAccessToken();
        assertTrue(server.requests.get(0).startsWith("POST " + base + " {"));
        assertEquals("PUT " + base + "/command/1?accessToken=" + token + " {\"commandStatus\":\"OK\"}", server.requests.get(1));
        assertEquals("PUT " + base + "/command/2?accessToken=" + token
                + " {\"commandStatus\":\"OK\",\"responseApdus\":[\"01029000\"]}", server.requests.get(2));
        assertTrue(vault.sent.contains("80A6000000"));
        assertEquals(DEMO_CODE, storage.getRegion());
        assertEquals(Environment.DEMO.getUrl(), storage.getServerUrl());
    }

    @Test
    public void setupReportsAnUnknownInvitationCode() throws Exception {
        FakeServer server = new FakeServer().answer(404, "");
        JobSystemTest.Recorder recorder = new JobSystemTest.Recorder();

        library(new FakeVault(0, Environment.NONE), server).endpointSetup(recorder, DEMO_CODE);
        recorder.await();

        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, recorder.failure.getErrorCode());
    }

    @Test
    public void keysAreListedFromTheVaultsAdfList() throws Exception {
        FakeVault vault = new FakeVault(0x2A, Environment.DEMO);
        vault.adfList = "";
        assertTrue(library(vault, new FakeServer()).listLorvoTor().isEmpty());

        vault.adfList = "06022B01" + "A103800131" + "06022B02";
        List<MobileKey> keys = library(vault, new FakeServer()).listLorvoTor();
        assertEquals(2, keys.size());
        assertEquals("2B01", keys.get(0).getIdentifier().value());
        assertEquals("1", keys.get(0).getExternalId());
        assertEquals("2B02", keys.get(1).getIdentifier().value());
    }

    @Test
    public void aSessionTheVaultRefusesLeavesItsConnectionClosed() {
        FakeVault vault = new FakeVault(0x2A, Environment.DEMO) {
            @Override
            public ApduResult send(ApduCommand command) {
                return command.isSelectAid() ? new ApduResult(HexUtils.toBytes("6A82")) : super.send(command);
            }
        };

        assertThrows(MobileKeysException.class,
                () -> library(vault, new FakeServer()).openSeosAccessApiSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertFalse(vault.isConnectionOpen());
    }

    @Test
    public void startupChecksTheClientStateAndUploadsTheProperties() throws Exception {
        FakeServer server = new FakeServer().answer(204, "");
        JobSystemTest.Recorder recorder = new JobSystemTest.Recorder();
        String token = storage.getOrCreateAccessToken();

        library(new FakeVault(0x2A, Environment.DEMO), server).applicationStartup(recorder);
        recorder.await();

        assertNull(recorder.failure);
        assertTrue(server.requests.get(0).startsWith("PUT " + Environment.DEMO.getUrl()
                + "v1/endpoint/42/properties?accessToken=" + token + " {\"properties\":{\"DEVICE_MODEL\""));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void updateRunsTheServersScriptsOnThePersonalisedVault() throws Exception {
        FakeVault vault = new FakeVault(0x2A, Environment.DEMO);
        FakeServer server = new FakeServer()
                .answer(200, "{\"seosCommandType\":\"ISSUE\",\"commandId\":\"9\",\"snmpApdus\":[\"80440100\"]}")
                .answer(204, "");
        JobSystemTest.Recorder recorder = new JobSystemTest.Recorder();
        String token = storage.getOrCreateAccessToken();

        library(vault, server).endpointUpdate(recorder);
        recorder.await();

        assertNull(recorder.failure);
        String base = Environment.DEMO.getUrl() + "v1/endpoint/42/command";
        assertEquals("GET " + base + "?accessToken=" + token, server.requests.get(0));
        assertEquals("PUT " + base + "/9?accessToken=" + token
                + " {\"commandStatus\":\"OK\",\"responseApdus\":[\"01029000\"]}", server.requests.get(1));
        assertTrue(vault.sent.contains("80440100"));
    }
}
