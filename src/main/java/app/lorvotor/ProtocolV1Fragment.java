/*
 * Models one protocol fragment as a one-byte result code plus an optional payload, either parsed
 * from a raw byte response or built directly. The byte-array constructor splits off the first byte
 * as the code, while fromStatusWord turns a card status word into a bare code. isEndOfTransaction,
 * equals and hashCode all work on those two values.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ProtocolV1Fragment {
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    public static final byte FLAG_3 = 3;
    public static final byte FLAG_4 = 4;
    public static final byte FLAG_5 = 5;
    public static final byte FLAG_6 = 6;
    public static final byte FLAG_7 = 7;
    public static final byte FLAG_NONE = -1;

    private final byte resultCode;
    private byte[] payload;

    /**
     * The payload stays null here, unlike with the parsing constructor.
     */
    public ProtocolV1Fragment(byte resultCode) {
        this.resultCode = resultCode;
        this.payload = null;
    }

    public ProtocolV1Fragment(byte resultCode, byte[] payload) {
        this.resultCode = resultCode;
        this.payload = payload;
    }

    /**
     * Never leaves the payload null. For example, {4, 0xAA, 0xBB} gives code 4 and payload {0xAA,
     * 0xBB}, a one-byte array gives an empty payload, and null or empty input gives code -1
     * (FLAG_NONE) with an empty payload.
     */
    public ProtocolV1Fragment(byte[] response) {
        this.resultCode = this.readResultCode(response);
        this.payload = this.extractPayload(response);
    }

    private byte readResultCode(byte[] response) {
        byte resultCode = -1;
        if(response != null && response.length > 0) {
            resultCode = response[0];
        }

        return resultCode;
    }

    private byte[] extractPayload(byte[] response) {
        byte[] payload = new byte[0];
        if(response != null && response.length > 1) {
            payload = new byte[response.length - 1];
            System.arraycopy(response, 1, payload, 0, payload.length);
        }

        return payload;
    }

    public static ProtocolV1Fragment fromStatusWord(int sw) {
        // Only 0x9000 maps to result code 1; every other status word maps to 2.
        return sw == 0x9000?new ProtocolV1Fragment((byte)1):new ProtocolV1Fragment((byte)2);
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * True only for codes 4, 5 and 6; FLAG_NONE (-1) and all other negative codes fall outside
     * that range.
     */
    public boolean isEndOfTransaction() {
        return this.resultCode <= 6 && this.resultCode >= 4;
    }

    public byte getResultCode() {
        return this.resultCode;
    }

    /**
     * Stores the given array reference itself, so later changes to that array show through
     * getPayload, equals and hashCode.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            ProtocolV1Fragment that = (ProtocolV1Fragment)o;
            // Arrays.equals compares contents, so fragments with equal bytes match and two null
            // payloads match too. hashCode uses the same two values.
            return this.resultCode != that.resultCode?false:Arrays.equals(this.payload, that.payload);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.resultCode;
        result = 31 * result + Arrays.hashCode(this.payload);
        return result;
    }

    @Override
    public String toString() {
        return String.format("ProtocolV1FragmentEndOfTransaction, resultCode: %s, payload: %s", new Object[]{HexUtils.toHex(this.resultCode), HexUtils.toHex(this.payload)});
    }
}
