/*
 * Pairs a label with a URL parsed once at construction, so a malformed string fails at once with
 * IllegalArgumentException carrying the string and the parse error.
 */
package app.lorvotor;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceEndpoint {
    private final URL url;
    private final String label;

    public ServiceEndpoint(String urlString, String label) {
        try {
            this.url = new URL(urlString);
            this.label = label;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Url :" + urlString, e);
        }
    }

    public String getLabel() {
        return this.label;
    }

    public String getHost() {
        // Only the host part is exposed; path, port and query are not.
        return this.url.getHost();
    }
}
