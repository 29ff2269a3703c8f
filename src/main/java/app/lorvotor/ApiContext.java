package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class ApiContext {
    private final ApiConfiguration apiConfiguration;
    private final EndpointInfo endpointInfo;
    private final ClientStorage endpointHolder;
    private final SeosSecureElement callbackHolder;

    public ApiContext(EndpointInfo endpointInfo, ClientStorage endpointHolder, ApiConfiguration apiConfiguration, SeosSecureElement callbackHolder) {
        this.endpointInfo = endpointInfo;
        this.endpointHolder = endpointHolder;
        this.apiConfiguration = apiConfiguration;
        this.callbackHolder = callbackHolder;
    }

    public ClientStorage getEndpointHolder() {
        return endpointHolder;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public SeosSecureElement getCallbackHolder() {
        return callbackHolder;
    }
}
