package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class ApiContext {
    private final ApiConfiguration apiConfiguration;
    private final EndpointInfo endpointInfo;
    private final ClientStorage storage;
    private final SeosSecureElement secureElement;

    public ApiContext(EndpointInfo endpointInfo, ClientStorage storage, ApiConfiguration apiConfiguration, SeosSecureElement secureElement) {
        this.endpointInfo = endpointInfo;
        this.storage = storage;
        this.apiConfiguration = apiConfiguration;
        this.secureElement = secureElement;
    }

    public ClientStorage getStorage() {
        return storage;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public SeosSecureElement getSecureElement() {
        return secureElement;
    }
}
