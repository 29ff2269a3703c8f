/*
 * Immutable holder for a status code and body, with a fixed rule for which codes count as success.
 */
package app.lorvotor;

public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public static boolean isSuccessCode(int code) {
        // Only these four codes pass; any other 2xx code, such as 203 or 206, counts as failure.
        switch (code) {
            case 200:   // OK,
            case 201:   // CREATED,
            case 202:   // ACCEPTED,
            case 204:   // NO_CONTENT
                return true;
            default:
                return false;
        }
    }

    public boolean hasBody() {
        // Both null and empty count as no body.
        return body != null && !body.isEmpty();
    }

    public boolean isSuccess() {
        return isSuccessCode(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
