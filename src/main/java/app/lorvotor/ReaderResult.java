/*
 * Decodes a reader's reply, whose first byte is a result code and the rest a payload, and maps the
 * code to an OpeningStatus once at construction.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class ReaderResult {
    private final byte resultCode;
    private final byte[] payload;
    private final OpeningStatus status;

    /**
     * Built from a bare code, the payload is null rather than empty.
     */
    public ReaderResult(byte resultCode) {
        this.resultCode = resultCode;
        this.payload = null;
        this.status = toOpeningStatus(resultCode);
    }

    /**
     * Example: {1, 0x0A, 0x0B} gives code 1, status SUCCESS and payload {0x0A, 0x0B}; a null or
     * empty array gives code -1 and an empty payload.
     */
    public ReaderResult(byte[] readerResultData) {
        this.resultCode = parseResultCode(readerResultData);
        this.payload = stripHeader(readerResultData);
        this.status = toOpeningStatus(resultCode);
    }

    private OpeningStatus toOpeningStatus(byte resultCode) {
        // Case order does not affect matching. 1, 2 and 3 have their own statuses and 4 to 6 time
        // out. 7 and every other value are READER_FAILURE, including -1 and bytes above 0x7F,
        // which read as negative.
        switch (resultCode) {
            case 1:
                return OpeningStatus.SUCCESS;
            case 2:
                return OpeningStatus.REJECTED;
            case 3:
                return OpeningStatus.READER_ANTI_PASSBACK;
            default:
                return OpeningStatus.READER_FAILURE;
            case 7:
                return OpeningStatus.READER_FAILURE;
            case 4:
            case 5:
            case 6:
                return OpeningStatus.TIMED_OUT;
        }
    }

    private byte[] stripHeader(byte[] payload) {
        byte[] result = new byte[0];
        if (payload != null && payload.length > 1) {
            result = new byte[payload.length - 1];
            System.arraycopy(payload, 1, result, 0, result.length);
        }

        return result;
    }

    private byte parseResultCode(byte[] payload) {
        return payload != null && payload.length > 0 ? payload[0] : -1;
    }

    public byte getResultCode() {
        return this.resultCode;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public OpeningStatus getStatus() {
        return this.status;
    }

    // Result codes 4 to 6 are the timeout codes.
    public boolean isTimedOut() {
        // Matches the TIMED_OUT cases in toOpeningStatus, so this holds exactly when getStatus
        // returns TIMED_OUT.
        return this.resultCode <= 6 && this.resultCode >= 4;
    }

    @Override
    public String toString() {
        return "ReaderResultCode, resultCode: " + HexUtils.toHex(this.resultCode) + ", payload: " + HexUtils.toHex(this.payload);
    }
}
