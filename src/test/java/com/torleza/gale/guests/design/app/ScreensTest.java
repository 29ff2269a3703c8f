package com.torleza.gale.guests.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.lorvotor.Environment;
import app.lorvotor.FakeServer;
import app.lorvotor.FakeVault;
import app.lorvotor.LorvoTorImpl;
import app.lorvotor.LorvoTorImplTest;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.torleza.gale.guests.design.app.license.LicenseActivity;
import com.torleza.gale.guests.design.app.views.InviteCodeEditText;

import java.net.InetAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void setupScreenShowsItsFieldAndButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        InviteCodeEditText code = activity.findViewById(R.id.invitationCode);
        Button button = activity.findViewById(R.id.endpointSetupButton);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.endpoint_setup_title), activity.getTitle().toString());
    }

    @Test
    public void setupScreenShowsTheKeyPagesAnswerAfterTheSetup() throws Exception {
        assertEquals("Your room is not ready yet.", answerShownAfterTheSetup(
                new MockResponse().setBody("<issueKey success=\"-22\">Your room is not ready yet.</issueKey>")));
    }

    @Test
    public void setupScreenShowsAFailureWhenTheKeyPageGivesNoKey() throws Exception {
        assertEquals("Your key could not be created!", answerShownAfterTheSetup(new MockResponse().setBody("<answer/>")));
        assertEquals("Your key could not be created!", answerShownAfterTheSetup(new MockResponse().setResponseCode(500)));
    }

    /**
     * The library reports the setup on the main thread; the screen then shows what the key page,
     * reached through a loopback proxy that the JVM trusts here, answered.
     */
    private static String answerShownAfterTheSetup(MockResponse answer) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("keys.example").build();
        MockWebServer keyPage = new MockWebServer();
        keyPage.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        keyPage.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        keyPage.enqueue(answer);
        keyPage.start(InetAddress.getLoopbackAddress(), 0);
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", keyPage.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(keyPage.getPort()));
        try {
            LorvoTorImpl library = LorvoTorImplTest.library(RuntimeEnvironment.getApplication(),
                    new FakeVault(0, Environment.NONE), new FakeServer().answer(204, ""));
            MobileKeysApi.getInstance().initialize(RuntimeEnvironment.getApplication(), new ApiConfiguration(), () -> library);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TextView) activity.findViewById(R.id.invitationCode)).setText("1ABC-DEFG-HJKL-MNPQ");
            activity.findViewById(R.id.endpointSetupButton).performClick();

            TextView result = activity.findViewById(R.id.setup_result);
            for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            return result.getText().toString();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            keyPage.shutdown();
        }
    }

    @Test
    public void menuOpensTheLicencesWhoseWebViewGetsTheAsset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_licenses));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LicenseActivity> licences = Robolectric.buildActivity(LicenseActivity.class, started).setup();
        WebView webView = licences.get().findViewById(R.id.license_txt);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Bouncy Castle"));
        assertEquals(licences.get().getString(R.string.third_party_privacy_title), licences.get().getTitle().toString());
    }
}
