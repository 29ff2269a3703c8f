package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/**
 * What a step of a server exchange does to the keys.
 */
public enum ProgressType {
    POLL,
    KEY_ISSUED,
    KEY_REVOKED,
    KEY_UPDATED,
    UNINSTALL;

    public static ProgressType fromCommandType(SeosCommandType commandType) {
        switch (commandType) {
            case ISSUE:
                return KEY_ISSUED;
            case REVOKE:
                return KEY_REVOKED;
            case UPDATE:
                return KEY_UPDATED;
            case UNINSTALL:
                return UNINSTALL;
            default:
                return POLL;
        }
    }
}
