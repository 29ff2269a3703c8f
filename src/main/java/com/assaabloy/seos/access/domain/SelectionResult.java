package com.assaabloy.seos.access.domain;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * What the card answered to the selection of a session's application.
 */
public class SelectionResult {
    private final byte[] response;

    public SelectionResult(byte[] response) {
        this.response = ArrayUtils.copy(response);
    }

    public byte[] response() {
        return ArrayUtils.copy(response);
    }
}
