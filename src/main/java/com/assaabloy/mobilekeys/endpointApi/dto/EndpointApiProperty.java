package com.assaabloy.mobilekeys.endpointApi.dto;

/** The properties of an endpoint that the server keeps. */
public enum EndpointApiProperty {
    DEVICE_MODEL,
    OS_VERSION,
    LOCALE,
    APPLICATION_VERSION
}
