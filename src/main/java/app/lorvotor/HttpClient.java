/*
 * Sends synchronous HTTP requests through a single OkHttp client and returns the status code and
 * body as an HttpResponse. The constructor fixes timeouts, redirects, connection retry, an
 * in-memory cookie store and optional certificate pins. Unless the gzip flag is set, it also
 * limits connections to a MODERN_TLS spec. Each request goes through buildRequest, which sets
 * content headers, an optional body and Basic authorization from the URL's user-info.
 * parseResponse then reads the whole body and turns a 503 status into an exception, and any
 * failure along that path reaches the caller as a ServiceException.
 */
package app.lorvotor;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient implements HttpRequester
{
    public static final String JSON_MEDIA_TYPE  = "application/json";

    /**
     * Defaults: 6 s to connect, 15 s to write a request and 5 s between reads.
     */
    public static final int CONNECT_TIMEOUT_MS = 6000;
    public static final int WRITE_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 5000;

    private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final MediaType JSON_TYPE = MediaType.parse(JSON_MEDIA_TYPE + "; charset=utf-8");

    /**
     * Shared by every request of this client, so cookies set by one response are sent with later
     * requests to the same host.
     */
    private final CookieJar cookieJar = new InMemoryCookieJar();

    private final OkHttpClient okHttpClient;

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
        ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS).readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS).followRedirects(true)
                .followSslRedirects(true).retryOnConnectionFailure(true).cookieJar(cookieJar);

        // Restrict the client to the single connection spec built above
        if (!useGzipCompression)
        {
            // When useGzipCompression is true this line is skipped and OkHttp keeps its default
            // connection specs.
            clientBuilder.connectionSpecs(Collections.singletonList(connectionSpec));
        }

        if (trustedEndpoints != null)
        {
            CertificatePinner.Builder certificatePinner = new CertificatePinner.Builder();
            for (ServiceEndpoint endpoint : trustedEndpoints)
            {
                // Each endpoint's host is pinned to the value its getLabel returns, in
                // CertificatePinner's pin format. Connections to a listed host then fail unless
                // the served certificate chain matches one of its pins.
                certificatePinner.add(endpoint.getHost(), endpoint.getLabel());
            }

            clientBuilder.certificatePinner(certificatePinner.build());
        }

        okHttpClient = clientBuilder.build();
    }

    private Call buildRequest(HttpMethod method, URL url, String mediaType, String content)
    {
        // Content-Type and Accept both carry the same media type, even when no body is sent.
        Request.Builder requestBuilder = new Request.Builder().url(url).header("Content-Type", mediaType).header("Accept", mediaType);

        RequestBody body = null;
        // GET requests never get a body, and for other methods a null content also leaves the body
        // null.
        if (!method.equals(HttpMethod.GET) && content != null)
        {
            // Non-empty JSON content uses the type with charset=utf-8; any other combination uses
            // the given media type as parsed.
            MediaType type = !content.isEmpty() && mediaType.equals(JSON_MEDIA_TYPE) ? JSON_TYPE : MediaType.parse(mediaType);
            body = RequestBody.create(type, content);
        }

        requestBuilder.method(method.name(), body);

        // getUserInfo returns null when the URL has no user:password part before the host, so the
        // Authorization header is added only for URLs that carry one.
        String authorization = url.getUserInfo();
        if (authorization != null)
        {
            logger.debug("Using HTTP basic authorization");

            // The user-info bytes are Base64-encoded and sent after "Basic ".
            byte[] authHeader = Base64.encode(authorization.getBytes(UTF_8));
            requestBuilder.header("Authorization", "Basic " + new String(authHeader, UTF_8));
        }

        Request request = requestBuilder.build();
        return okHttpClient.newCall(request);
    }

    private HttpResponse parseResponse(Response response, URL url) throws ServiceException, IOException
    {
        int code = response.code();
        // string() reads the entire body into memory and can be called only once per response.
        String responseBody = response.body().string();

        if (HttpResponse.isSuccessCode(code))
        {
            logger.debug("<--- reply {} from url: {}, content: {}", code, url.toString(), responseBody);
        }
        else
        {
            logger.warn("<--- Received a non-successful HTTP response for URL {}, code: {}, message: {}", url, code,
                    responseBody);
        }

        // A 503 is the only status turned into an exception; other failure codes are returned to
        // the caller inside HttpResponse.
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

        // A malformed URL, an I/O error and the 503 ServiceException from parseResponse are all
        // caught here. Each is rethrown as a new ServiceException carrying the original as its
        // cause.
        try
        {
            final URL requestUrl = new URL(url);
            Call call = buildRequest(method, requestUrl, mediaType, payload);
            return parseResponse(call.execute(), requestUrl);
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

    public class InMemoryCookieJar implements CookieJar
    {
        /**
         * Cookies are kept per host name only. Each response replaces that host's whole list, and
         * a host with nothing stored gets an empty list.
         */
        private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public List<Cookie> loadForRequest(HttpUrl url)
        {
            List<Cookie> cookiesForUrl = cookies.get(url.host());
            return cookiesForUrl != null ? cookiesForUrl : new ArrayList<Cookie>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> receivedCookies)
        {
            cookies.put(url.host(), receivedCookies);
        }
    }
}
