package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * What a mutual authentication exchanged: each side's key material and random.
 */
public class AuthenticationResult {
    private final byte[] keyIfd;
    private final byte[] keyIcc;
    private final byte[] randomIcc;
    private final byte[] randomIfd;

    public AuthenticationResult(byte[] keyIfd, byte[] keyIcc, byte[] randomIcc, byte[] randomIfd) {
        this.keyIfd = ArrayUtils.copy(keyIfd);
        this.keyIcc = ArrayUtils.copy(keyIcc);
        this.randomIcc = ArrayUtils.copy(randomIcc);
        this.randomIfd = ArrayUtils.copy(randomIfd);
    }

    public byte[] keyIfd() {
        return ArrayUtils.copy(keyIfd);
    }

    public byte[] keyIcc() {
        return ArrayUtils.copy(keyIcc);
    }

    public byte[] randomIcc() {
        return ArrayUtils.copy(randomIcc);
    }

    public byte[] randomIfd() {
        return ArrayUtils.copy(randomIfd);
    }
}
