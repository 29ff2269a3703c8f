package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * Unregisters the endpoint: a DELETE of the endpoint on its server, which may answer with the
 * commands that remove the keys from the vault.
 */
public class UnregisterTask extends SeosCommandHandler {
    public UnregisterTask(String baseUrl, String seosId, ClientStorage clientStorage, HttpRequester httpRequester,
                          SeosSecureElement secureElement, MobileKeysCallback callback, AnalyticsListener analyticsListener) {
        super(baseUrl, seosId, clientStorage, httpRequester, secureElement, callback, analyticsListener);
    }

    @Override
    public HttpResponse sendRequest(HttpRequester httpRequester) {
        return httpRequester.requestWithBody(getBaseUrl() + "v1/endpoint/" + getEndpointId() + "?accessToken="
                + getAccessToken(), null, HttpRequester.HttpMethod.DELETE);
    }
}
