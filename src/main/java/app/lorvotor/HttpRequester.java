/*
 * A contract for sending HTTP requests that each return an HttpResponse.
 */
package app.lorvotor;

public interface HttpRequester {
    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE;

        public static HttpMethod fromName(String name) {
            // The match is exact and case-sensitive, and an unknown name throws
            // IllegalArgumentException.
            return Enum.valueOf(HttpMethod.class, name);
        }
    }

    HttpResponse request(String url, HttpMethod method);

    HttpResponse requestWithBody(String url, String body, HttpMethod method);

    HttpResponse requestWithBodyAndType(String url, String body, String type, HttpMethod method);
}
