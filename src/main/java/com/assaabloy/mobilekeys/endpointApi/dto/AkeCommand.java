package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** APDUs, in hex, for the vault's authenticated key exchange with the server. */
public class AkeCommand extends SetupCommand {
    private List<String> commands;
    private boolean keepSession;

    public List<String> getCommands() {
        return commands;
    }

    public boolean isKeepSession() {
        return keepSession;
    }
}
