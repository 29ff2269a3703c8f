package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/**
 * A response APDU: the response data followed by the status word (ISO 7816-4).
 */
public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes.length < 2) {
            throw new IllegalArgumentException("A response APDU has at least its status word");
        }
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        return StatusWord.parse(bytes);
    }

    /** The command succeeded: 9000, or 61xx with more data to fetch. */
    public boolean isValidStatus() {
        StatusWord status = status();
        return status == StatusWord.NO_ERROR || status == StatusWord.BYTES_REMAINING;
    }

    public boolean hasData() {
        return bytes.length > 2;
    }

    public byte[] data() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }
}
