package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;

/**
 * The library's own error codes; each one is reported to the app as a {@link MobileKeysApiErrorCode}.
 */
public enum InternalErrorCode {
    API_SESSION_CLOSED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    DATA_STORAGE_DECRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    DATA_STORAGE_ENCRYPTION_FAILED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    ENDPOINT_ERROR(MobileKeysApiErrorCode.ENDPOINT_ERROR),
    ENDPOINT_NOT_SETUP(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP),
    INTERNAL_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    SDK_BUSY(MobileKeysApiErrorCode.SDK_BUSY),
    SECURE_ELEMENT_ERROR(MobileKeysApiErrorCode.SECURE_ELEMENT_ERROR),
    SERVER_COMMUNICATION_FAILED(MobileKeysApiErrorCode.SERVER_UNREACHABLE),
    UNKNOWN_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    UNKNOWN_INVITATION_CODE(MobileKeysApiErrorCode.INVALID_INVITATION_CODE);

    private final MobileKeysApiErrorCode apiErrorCode;

    InternalErrorCode(MobileKeysApiErrorCode apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public MobileKeysApiErrorCode getApiErrorCode() {
        return apiErrorCode;
    }

    /**
     * The error for an HTTP status that is not a success: the server's own faults and an
     * unavailable server are a failed communication, a client error means the endpoint's request
     * was refused.
     */
    public static InternalErrorCode fromStatusCode(int httpStatus) {
        if (httpStatus >= 500) {
            return SERVER_COMMUNICATION_FAILED;
        }
        if (httpStatus >= 400) {
            return ENDPOINT_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}
