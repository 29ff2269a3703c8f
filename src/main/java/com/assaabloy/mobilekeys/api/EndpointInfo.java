package com.assaabloy.mobilekeys.api;

import app.lorvotor.ClientStorage;
import app.lorvotor.Environment;
import app.lorvotor.ServerMetadata;

import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * What the vault says of the endpoint: its Seos id, whether it is personalised, the server it
 * belongs to, and when it last synchronised with that server.
 */
public class EndpointInfo {
    private final ServerMetadata serverMetadata;
    private final EndpointParameters parameters;
    private final String directDownloadUrl;
    private long lastSyncTime;

    public EndpointInfo(ServerMetadata serverMetadata, EndpointParameters parameters,
                        SelectionResult selectionResult, String locale, ClientStorage storage) {
        this.serverMetadata = serverMetadata;
        this.parameters = parameters;
        // The endpoint's own base URL is its environment's; a vault without one uses the server
        // of the invitation code that the app stored at setup.
        Environment environment = serverMetadata.getMode();
        String url = environment.getUrl();
        this.directDownloadUrl = url.isEmpty() ? storage.getServerUrl() : url;
        this.lastSyncTime = storage.getTimestamp(getSeosId());
    }

    public boolean isPersonalized() {
        return parameters.seosId() != 0;
    }

    /** The label of the endpoint's server environment. */
    public String getServer() {
        return serverMetadata.getMode().getLabel();
    }

    /** The endpoint's Seos id, "0" before personalisation. */
    public String getSeosId() {
        return Long.toString(parameters.seosId());
    }

    public String getDirectDownloadURL() {
        return directDownloadUrl;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EndpointInfo)) {
            return false;
        }
        EndpointInfo other = (EndpointInfo) o;
        return parameters.equals(other.parameters) && getServer().equals(other.getServer())
                && String.valueOf(directDownloadUrl).equals(String.valueOf(other.directDownloadUrl))
                && lastSyncTime == other.lastSyncTime;
    }

    @Override
    public int hashCode() {
        return parameters.hashCode();
    }
}
