package com.assaabloy.mobilekeys.api;

/**
 * A property of the app that is sent to the server with the endpoint's own properties.
 */
public class ApplicationProperty {
}
