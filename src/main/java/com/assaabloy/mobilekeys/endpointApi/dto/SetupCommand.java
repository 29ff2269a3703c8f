package com.assaabloy.mobilekeys.endpointApi.dto;

/** A command of the server during setup; its "commandType" tells which kind it is. */
public class SetupCommand {
    private SetupCommandType commandType;
    private String commandId;

    public SetupCommandType getCommandType() {
        return commandType;
    }

    public String getCommandId() {
        return commandId;
    }
}
