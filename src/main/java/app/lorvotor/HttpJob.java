/*
 * Runs an HTTP exchange as a Job and reports the outcome through a MobileKeysCallback wrapped in a
 * TransactionCallbackHandler. perform sends the subclass's first request. Then, while each reply
 * succeeds and has a body, it parses the body into a Pair and answers with a PUT. A final success
 * calls onSuccess, while a failure status or either ServiceException becomes an ApiException for
 * the callback. reportProgress forwards progress events only when the callback also implements the
 * progress interface.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class HttpJob implements Job {
    private final HttpRequester client;
    private final MobileKeysCallback callback;

    public HttpJob(HttpRequester client, MobileKeysCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public abstract HttpResponse sendRequest(HttpRequester client);

    public abstract Pair parseRequest(String body) throws ServiceException;

    public abstract void onSuccess();

    @Override
    public TaskCallback perform() {
        try {
            HttpResponse response = this.sendRequest(this.client);
            if (response.isSuccess()) {
                // Keep answering with PUT requests as long as the server replies with a body
                while (response.isSuccess() && response.hasBody()) {
                    Pair parseResult = this.parseRequest(response.getBody());
                    // The pair's second value goes in as the first argument and its first value as
                    // the second; for example, Pair("a", "b") passes "b" then "a".
                    response = this.client.requestWithBody(Pair.secondOf(parseResult), Pair.firstOf(parseResult), HttpRequester.HttpMethod.PUT);
                }
                // The loop can end on a failed reply, so success is checked again before onSuccess
                // runs.
                if (response.isSuccess()) {
                    this.onSuccess();
                    return new TransactionCallbackHandler(this.callback);
                } else {
                    return new TransactionCallbackHandler(this.callback, new ApiException(InternalErrorCode.fromStatusCode(response.getStatusCode()), "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody()));
                }
            } else {
                return new TransactionCallbackHandler(this.callback, new ApiException(InternalErrorCode.fromStatusCode(response.getStatusCode()), "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody()));
            }
        } catch (app.lorvotor.ServiceException e) {
            return new TransactionCallbackHandler(this.callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
        } catch (ServiceException e) {
            return new TransactionCallbackHandler(this.callback, new ApiException(e.getErrorCode(), e));
        }
    }

    public void reportProgress(ProgressType progressType) {
        // Callbacks without progress support receive no events, and the instanceof check guards
        // the cast.
        if (this.callback instanceof MobileKeysProgressCallback) {
            ((MobileKeysProgressCallback)this.callback).handleLorvoTorTransactionProgress(new ProgressEvent(progressType));
        }

    }

    /**
     * An immutable pair of strings; the static secondOf and firstOf read the same fields as the
     * getters.
     */
    public static class Pair {
        private final String first;
        private final String second;

        public Pair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public static String secondOf(Pair pair) {
            return pair.second;
        }

        public static String firstOf(Pair pair) {
            return pair.first;
        }

        public String getFirst() {
            return this.first;
        }

        public String getSecond() {
            return this.second;
        }
    }

    /**
     * A checked exception carrying the InternalErrorCode that perform passes into the
     * ApiException.
     */
    public static class ServiceException extends Exception {
        private final InternalErrorCode errorCode;

        public ServiceException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public InternalErrorCode getErrorCode() {
            return this.errorCode;
        }
    }
}
