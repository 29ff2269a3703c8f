/*
 * HTTP client preset with one endpoint for every Environment that has a non-empty URL. The
 * endpoints are built once, in declaration order, into an unmodifiable list shared by all
 * instances; the second constructor adds timeouts.
 */
package app.lorvotor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceFilters extends HttpClient {
    private static String decodedText = StringDecoder.decodeAtInterned("", '\u0099', '\u0081', '\0');
    private static final List<ServiceEndpoint> defaultFilters = Collections.unmodifiableList(new ServiceFilters.DefaultFilterList());

    public ServiceFilters() {
        super(defaultFilters);
    }

    public ServiceFilters(int connectTimeoutMs, int readTimeoutMs, int writeTimeoutMs) {
        super(connectTimeoutMs, writeTimeoutMs, readTimeoutMs, defaultFilters, false);
    }

    public static final class DefaultFilterList extends ArrayList<ServiceEndpoint> {
        public DefaultFilterList() {
            Environment[] types = Environment.values();
            int count = types.length;

            for(int i = 0; i < count; ++i) {
                Environment type = types[i];
                String url = type.getUrl();
                // Environments with a null or empty URL are skipped. A malformed URL throws
                // IllegalArgumentException during class initialization, which surfaces as
                // ExceptionInInitializerError.
                if (url != null && !url.isEmpty()) {
                    this.add(new ServiceEndpoint(type.getUrl(), ""));
                }
            }

        }
    }
}
