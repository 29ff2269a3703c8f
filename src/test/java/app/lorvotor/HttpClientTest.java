package app.lorvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveTlsOnLoopback() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        // The client trusts the platform's store, so the test's certificate goes there.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("loopback", certificate.certificate());
        File file = folder.newFile("trust.p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private String url(String userInfo) {
        return "https://" + userInfo + "localhost:" + server.getPort() + "/endpoint";
    }

    @Test
    public void putsJsonWithBasicAuthorizationFromUserInfo() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"ok\":true}"));

        HttpResponse response = new HttpClient().requestWithBody(url("user:pass@"), "{\"a\":1}",
                HttpRequester.HttpMethod.PUT);

        assertEquals(201, response.getStatusCode());
        assertEquals("{\"ok\":true}", response.getBody());
        assertTrue(response.isSuccess());
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("Basic dXNlcjpwYXNz", request.getHeader("Authorization"));
        assertEquals("application/json", request.getHeader("Accept"));
    }

    @Test
    public void returnsErrorsButRaises503AndRefusesCleartext() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.enqueue(new MockResponse().setResponseCode(503));
        HttpClient client = new HttpClient();

        HttpResponse notFound = client.request(url(""), HttpRequester.HttpMethod.GET);
        assertEquals(404, notFound.getStatusCode());
        assertFalse(notFound.isSuccess());
        assertThrows(ServiceException.class, () -> client.request(url(""), HttpRequester.HttpMethod.GET));
        assertThrows(ServiceException.class, () -> client.request(
                "http://localhost:" + server.getPort() + "/endpoint", HttpRequester.HttpMethod.GET));
    }
}
