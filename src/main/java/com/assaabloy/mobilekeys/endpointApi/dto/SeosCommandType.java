package com.assaabloy.mobilekeys.endpointApi.dto;

/** The kinds of command that the server sends to a set-up endpoint. */
public enum SeosCommandType {
    POLL,
    ISSUE,
    REVOKE,
    UPDATE,
    UNINSTALL
}
