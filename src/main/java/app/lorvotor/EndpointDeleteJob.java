/*
 * Deletes this device's endpoint on the server with one authenticated HTTP DELETE and turns the
 * outcome into a TaskCallback for the caller's MobileKeysCallback. The local vault is removed only
 * after the server reports success. A non-success status is returned with its code and body, and a
 * ServiceException is logged and returned as a communication failure.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointDeleteJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(EndpointDeleteJob.class);

    private final HttpRequester client;
    private final MobileKeysCallback callback;
    private final SeosSecureElement secureElement;
    private final String baseUrl;
    private final String accessToken;

    public EndpointDeleteJob(HttpRequester httpRequester, MobileKeysCallback callback, SeosSecureElement seosSE, String environment, String accessToken) {
        this.client = httpRequester;
        this.callback = callback;
        this.secureElement = seosSE;
        // A null environment falls back to the production URL.
        this.baseUrl = environment == null ? Environment.PROD.getUrl() : environment;
        this.accessToken = accessToken;
    }

    private String buildEndpointUrl() {
        // The base URL is put directly in front of "v1/endpoint" with no separator added, so it
        // must end where that path can follow.
        return String.format("%sv1/endpoint?accessToken=%s", baseUrl, accessToken);
    }

    @Override
    public TaskCallback perform() {
        try {
            HttpResponse response = client.request(buildEndpointUrl(), HttpRequester.HttpMethod.DELETE);

            if (response.isSuccess()) {
                // The vault is removed only after a success response, so a failed request leaves
                // local data in place.
                secureElement.removeVault();
                return new TransactionCallbackHandler(
                        callback,
                        new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
            } else {
                return new TransactionCallbackHandler(
                        callback,
                        new ApiException(
                                InternalErrorCode.INTERNAL_ERROR,
                                "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody()));
            }
        } catch (ServiceException e) {
            LOG.warn(e.getMessage());

            return new TransactionCallbackHandler(
                    callback,
                    new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
        }
    }
}
