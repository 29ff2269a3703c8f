package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Where and what to acknowledge once an uninstall that finishes later has finished.
 */
public class AsynchronousUninstallParameters {
    private final String responseUrl;
    private final String response;

    public AsynchronousUninstallParameters(String responseUrl, String response) {
        this.responseUrl = responseUrl;
        this.response = response;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getResponse() {
        return response;
    }
}
