package com.assaabloy.mobilekeys.endpointApi.dto;

/** The server runs a CDM session with the endpoint. */
public class RunCdmSession extends SetupCommand {
}
