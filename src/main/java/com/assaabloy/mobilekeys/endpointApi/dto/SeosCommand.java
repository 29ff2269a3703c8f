package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** A command of the server to a set-up endpoint, with the APDUs to run on its vault, in hex. */
public class SeosCommand {
    private SeosCommandType seosCommandType;
    private String commandId;
    private long pollIntervalMillis;
    private List<String> snmpApdus;

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    public String getCommandId() {
        return commandId;
    }

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }

    public List<String> getSnmpApdus() {
        return snmpApdus;
    }
}
