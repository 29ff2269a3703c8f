package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/**
 * A failed call of the library's API, with the error code that tells the app what went wrong.
 */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;

    public MobileKeysException(MobileKeysApiErrorCode errorCode) {
        super(errorCode.toString());
        this.errorCode = errorCode;
    }

    public MobileKeysException(MobileKeysApiErrorCode errorCode, Throwable cause) {
        super(errorCode.toString(), cause);
        this.errorCode = errorCode;
    }

    public MobileKeysException(InternalErrorCode internalErrorCode, Throwable cause, String errorStatus) {
        super(errorStatus != null ? internalErrorCode + ": " + errorStatus : internalErrorCode.toString(), cause);
        this.errorCode = internalErrorCode.getApiErrorCode();
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
