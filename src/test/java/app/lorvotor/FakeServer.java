package app.lorvotor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A server for tests: it answers each request with the next queued response and records the
 * requests as "METHOD url body".
 */
public class FakeServer implements HttpRequester {
    final List<String> requests = new ArrayList<>();
    private final Deque<HttpResponse> responses = new ArrayDeque<>();

    public FakeServer answer(int status, String body) {
        responses.add(new HttpResponse(status, body));
        return this;
    }

    @Override
    public HttpResponse request(String url, HttpMethod method) {
        return requestWithBody(url, null, method);
    }

    @Override
    public synchronized HttpResponse requestWithBody(String url, String body, HttpMethod method) {
        requests.add(method + " " + url + (body != null ? " " + body : ""));
        return responses.isEmpty() ? new HttpResponse(500, "unexpected") : responses.poll();
    }

    @Override
    public HttpResponse requestWithBodyAndType(String url, String type, String body, HttpMethod method) {
        return requestWithBody(url, body, method);
    }
}
