package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

/**
 * A property of the app that is sent to the server with the endpoint's own properties.
 */
public class ApplicationProperty {
    private final EndpointApiProperty key;
    private final String value;

    public ApplicationProperty(EndpointApiProperty key, String value) {
        this.key = key;
        this.value = value;
    }

    public EndpointApiProperty getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
