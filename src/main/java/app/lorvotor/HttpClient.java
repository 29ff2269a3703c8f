package app.lorvotor;

import b.aa;
import b.e;
import b.g;
import b.k;
import b.l;
import b.m;
import b.s;
import b.u;
import b.v;
import b.y;
import b.z;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.a.d.a.a;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient implements HttpRequester
{
    public static final String JSON_MEDIA_TYPE  = "application/json";

    /**
     * Connect 6 s, write 15 s, read 5 s.
     */
    public static final int CONNECT_TIMEOUT_MS = 6000;
    public static final int WRITE_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 5000;

    private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final u JSON_TYPE = u.a(JSON_MEDIA_TYPE + "; charset=utf-8");

    private final m cookieJar = new InMemoryCookieJar();

    private final v okHttpClient;

    public HttpClient()
    {
        this(CONNECT_TIMEOUT_MS, WRITE_TIMEOUT_MS, READ_TIMEOUT_MS, null, false);
    }

    public HttpClient(boolean useGzipCompression)
    {
        this(CONNECT_TIMEOUT_MS, WRITE_TIMEOUT_MS, READ_TIMEOUT_MS, null, useGzipCompression);
    }

    public HttpClient(List<ServiceEndpoint> trustedEndpoints)
    {
        this(CONNECT_TIMEOUT_MS, WRITE_TIMEOUT_MS, READ_TIMEOUT_MS, trustedEndpoints, false);
    }

    public HttpClient(int connectTimeoutMillis, int writeTimeoutMillis, int readTimeoutMillis,
            List<ServiceEndpoint> trustedEndpoints, boolean useGzipCompression)
    {
        // Spec copied from the library's preset, applied only when gzip is off.
        k connectionSpec = new k.a(k.a).a();

        v.a clientBuilder = new v.a().a(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .b(writeTimeoutMillis, TimeUnit.MILLISECONDS).c(readTimeoutMillis, TimeUnit.MILLISECONDS).b(true)
                .a(true).c(true).a(cookieJar);

        // Restrict the client to the single connection spec built above
        if (!useGzipCompression)
        {
            clientBuilder.a(Collections.singletonList(connectionSpec));
        }

        // Each endpoint's label is pinned for its host; with null, no pinning is configured.
        if (trustedEndpoints != null)
        {
            g.a certificatePinner = new g.a();
            for (ServiceEndpoint endpoint : trustedEndpoints)
            {
                certificatePinner.a(endpoint.getHost(), endpoint.getLabel());
            }

            clientBuilder.a(certificatePinner.a());
        }

        okHttpClient = clientBuilder.a();
    }

    private e buildRequest(HttpMethod method, URL url, String mediaType, String content)
    {
        y.a requestBuilder = new y.a().a(url).b("Content-Type", mediaType).b("Accept", mediaType);

        z body = null;
        // GET never carries a body, even when content is given.
        if (!method.equals(HttpMethod.GET) && content != null)
        {
            // An empty body uses the bare media type instead of the charset-qualified JSON type.
            u type = !content.isEmpty() && mediaType.equals(JSON_MEDIA_TYPE) ? JSON_TYPE : u.a(mediaType);
            body = z.a(type, content);
        }

        requestBuilder.a(method.name(), body);

        // Credentials embedded in the URL as user info become a Basic Authorization header.
        String authorization = url.getUserInfo();
        if (authorization != null)
        {
            logger.debug("Using HTTP basic authorization");

            // The user-info bytes are encoded by a.b and sent after "Basic ".
            byte[] authHeader = a.b(authorization.getBytes(UTF_8));
            requestBuilder.b("Authorization", "Basic " + new String(authHeader, UTF_8));
        }

        y request = requestBuilder.a();
        return okHttpClient.a(request);
    }

    private HttpResponse parseResponse(aa response, URL url) throws ServiceException
    {
        int code = response.b();
        // The whole body is read into a string before the status is checked.
        String responseBody = response.e().d();

        if (HttpResponse.isSuccessCode(code))
        {
            logger.debug("<--- reply {} from url: {}, content: {}", code, url.toString(), responseBody);
        }
        else
        {
            logger.warn("<--- Received a non-successful HTTP response for URL {}, code: {}, message: {}", url, code,
                    responseBody);
        }

        // 503 is raised as an exception; every other code, including errors, is returned as an
        // HttpResponse.
        if (code == 503)
        {
            throw new ServiceException("Seos TSM returned 503");
        }

        return new HttpResponse(code, responseBody);
    }

    @Override
    public HttpResponse request(String url, HttpMethod method)
    {
        return requestWithBodyAndType(url, JSON_MEDIA_TYPE, null, method);
    }

    @SneakyThrows
    @Override
    public HttpResponse requestWithBodyAndType(String url, String mediaType, String payload, HttpMethod method)
    {
        logger.debug("---> {} to url: {}, content: {}", method.name(), url, payload);

        try
        {
            final URL requestUrl = new URL(url);
            e call = buildRequest(method, requestUrl, mediaType, payload);
            return parseResponse(call.a(), requestUrl);
        }
        catch (Exception e)
        {
            logger.warn("Error while establishing connection: {}", e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public HttpResponse requestWithBody(String url, String payload, HttpMethod method)
    {
        return requestWithBodyAndType(url, JSON_MEDIA_TYPE, payload, method);
    }

    /**
     * Cookies live only in memory, keyed by host; each response replaces that host's whole list.
     */
    public class InMemoryCookieJar implements m
    {
        private final HashMap<String, List<l>> cookies = new HashMap<>();

        @Override
        public List<l> loadForRequest(s url)
        {
            List<l> cookiesForUrl = cookies.get(url.f());
            return cookiesForUrl != null ? cookiesForUrl : new ArrayList<l>();
        }

        @Override
        public void saveFromResponse(s url, List<l> receivedCookies)
        {
            cookies.put(url.f(), receivedCookies);
        }
    }
}
