package com.assaabloy.mobilekeys.api;

/**
 * The error codes that the library reports to the app.
 */
public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SDK_BUSY,
    VAULT_CORRUPT,
    ENDPOINT_ERROR,
    ENDPOINT_NOT_SETUP,
    SECURE_ELEMENT_ERROR,
    SERVER_UNREACHABLE,
    INVALID_INVITATION_CODE
}
