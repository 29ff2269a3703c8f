package com.assaabloy.mobilekeys.endpointApi.dto;

/** The server personalises the endpoint. */
public class Personalize extends SetupCommand {
}
