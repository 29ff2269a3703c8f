package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class CommandEndpoint extends SeosCommandHandler {
    public CommandEndpoint(String baseUrl, String endpointId, ClientStorage clientStorage, HttpRequester httpRequester, SeosSecureElement secureElement, MobileKeysCallback lorvoTorCallback, AnalyticsListener analyticsListener) {
        super(baseUrl, endpointId, clientStorage, httpRequester, secureElement, lorvoTorCallback, analyticsListener);
    }

    /**
     * Builds the command URL from the base URL, the endpoint ID and the access token.
     *
     * @return The command URL
     */

    public String getCommandUrl() {
        return getBaseUrl() + "v1/endpoint/" + getEndpointId() + "/command?accessToken=" + getAccessToken();
    }

    @Override
    public HttpResponse sendRequest(HttpRequester httpRequester) {
        return httpRequester.requestWithBody(getCommandUrl(), null, HttpRequester.HttpMethod.GET);
    }

}
