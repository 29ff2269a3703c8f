package com.assaabloy.mobilekeys.endpointApi.dto;

/** The kinds of command that the server sends during setup. */
public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
